/* Stand-in for the mobile ads SDK: no network, no ad content; loads succeed on the main looper. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * A banner that, once loaded, is a plain grey bar of its ad size.
 */
public class AdView extends View {

    private static final String TAG = "AdsStandIn";
    private static final int BAR_COLOR = 0xFFE0E0E0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads the banner later on the main looper, then reports it to the listener.
     */
    public void loadAd(AdRequest request) {
        Log.d(TAG, "Banner load requested for " + adUnitId);
        // Always succeeds on a later main-looper turn, so onAdFailedToLoad is never called, unlike
        // the real SDK.
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            loaded = true;
            setBackgroundColor(BAR_COLOR);
            requestLayout();
            Log.d(TAG, "Banner loaded for " + adUnitId);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Stops any pending load from reporting.
     */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!loaded || adSize == null) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), 0);
            return;
        }
        Context context = getContext();
        setMeasuredDimension(resolveSize(adSize.getWidthInPixels(context), widthMeasureSpec),
                adSize.getHeightInPixels(context));
    }
}
