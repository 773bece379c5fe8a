/*
 * Starts Mobile Ads SDK initialization on a background thread when the process starts, so
 * Application.onCreate returns without waiting; completion is only logged.
 */
package com.pribenix.FashionIllustrations.config;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        android.util.Log.d("MyApplication", "Initializing MobileAds...");

        new Thread(() -> {
            MobileAds.initialize(this, initializationStatus -> {
                android.util.Log.d("MyApplication", "MobileAds initialized successfully");
            });
        }).start();
    }
}
