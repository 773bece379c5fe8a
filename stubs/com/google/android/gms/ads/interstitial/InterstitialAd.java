/* Stand-in for the mobile ads SDK: no network, no ad content; loads and shows complete on the main looper. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * An interstitial that shows nothing; it reports being shown and dismissed, once.
 */
public final class InterstitialAd {

    private static final String TAG = "AdsStandIn";

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd() {
    }

    /**
     * Loads an interstitial later on the main looper, then reports it to the callback.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback callback) {
        Log.d(TAG, "Interstitial load requested for " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Reports the ad as shown and dismissed; a second show reports a failure.
     */
    public void show(Activity activity) {
        final boolean again = shown;
        shown = true;
        Log.d(TAG, again ? "Interstitial already shown" : "Interstitial shown");
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback == null) {
                return;
            }
            if (again) {
                callback.onAdFailedToShowFullScreenContent(
                        new AdError("The ad has already been shown."));
                return;
            }
            // Dismissal is reported right after showing, with no user action, unlike the real SDK.
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
