/* Stand-in for the mobile ads SDK: no network, no ad content; a load error is a plain error. */
package com.google.android.gms.ads;

/**
 * An error reported when an ad fails to load.
 */
public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
