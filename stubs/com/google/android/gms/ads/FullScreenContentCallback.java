/* Stand-in for the mobile ads SDK: no network, no ad content; full-screen events come on the main looper. */
package com.google.android.gms.ads;

/**
 * Hears full-screen ad events; every method does nothing by default.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
