package com.pribenix.FashionIllustrations.guide;

import adsdk.AdEventListener;
import adsdk.AdLoadError;

/**
 * Both callbacks only log; a failed load is not retried, and the guide field is never read here.
 */
class BannerAdListener extends AdEventListener {
    final GuideDetailsPRIBENIX guide;

    BannerAdListener(GuideDetailsPRIBENIX guide) {
        this.guide = guide;
    }

    @Override
    public void onFailedToLoad(AdLoadError loadAdError) {
        android.util.Log.w("GuideDetailsPRIBENIX", "Banner ad failed to load: " + loadAdError.getMessage());
    }

    @Override
    public void onLoaded() {
        android.util.Log.d("GuideDetailsPRIBENIX", "Banner ad loaded");
    }
}
