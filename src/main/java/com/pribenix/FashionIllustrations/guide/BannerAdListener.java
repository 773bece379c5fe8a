/*
 * Logs banner ad results for GuideDetailsPRIBENIX under that activity's log tag: a warning with
 * the SDK message when loading fails, a debug line when it succeeds.
 */
package com.pribenix.FashionIllustrations.guide;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class BannerAdListener extends AdListener {
    final GuideDetailsPRIBENIX guide;

    BannerAdListener(GuideDetailsPRIBENIX guide) {
        this.guide = guide;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        android.util.Log.w("GuideDetailsPRIBENIX", "Banner ad failed to load: " + loadAdError.getMessage());
    }

    @Override
    public void onAdLoaded() {
        android.util.Log.d("GuideDetailsPRIBENIX", "Banner ad loaded");
    }
}
