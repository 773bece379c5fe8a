/* Stand-in for the mobile ads SDK: no network, no ad content; sizes are plain width and height in dp. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Size of a banner, in dp.
 */
public final class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns a banner size of the given width in dp: 50 dp high, or 90 dp from 728 dp wide.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height is fixed at 50 or 90 dp here, and the context is ignored; the real SDK derives
        // the height from the device.
        return new AdSize(width, width >= 728 ? 90 : 50);
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
