/*
 * Receives banner ad load events and only logs them under the FadeMove tag: a warning carrying the
 * error message on failure and a debug line on success.
 */
package com.pribenix.FashionIllustrations;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class BannerAdListener extends AdListener {
  final FullscreenImage activity;

  BannerAdListener(FullscreenImage activity) {
    this.activity = activity;
  }

  @Override
  public void onAdFailedToLoad(LoadAdError loadAdError) {
    Log.w("FadeMove", "Banner ad failed to load: " + loadAdError.getMessage());
  }

  @Override
  public void onAdLoaded() {
    Log.d("FadeMove", "Banner ad loaded");
  }
}
