/* Stand-in for the mobile ads SDK: no network, no ad content; initialization completes on the main looper. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Entry point of the stand-in ads SDK.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Initializes the stand-in; may be called from any thread. The listener, if any,
     * is called on the main looper.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener == null) {
            return;
        }
        final InitializationStatus status = new InitializationStatus() {
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    /**
     * Returns the fixed version string of the stand-in.
     */
    public static String getVersion() {
        // A plain string here; the real getVersion returns a VersionInfo.
        return "0.0.0-standin";
    }
}
