/* Stand-in for the mobile ads SDK: no network, no ad content; loads succeed on the main looper. */
package com.google.android.gms.ads;

/**
 * Hears banner load events; every method does nothing by default.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
