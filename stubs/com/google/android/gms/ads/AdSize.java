// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which can't be had
// here: it is not on Maven Central. Only what com.weltevia.admob calls; no ad is ever loaded, every
// load reports "no fill", so the app runs ad-free.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Size of a banner in dp. An anchored banner takes the width asked for and a height of 50 dp, the
 * usual phone banner height.
 */
public final class AdSize {
    private static final int BANNER_HEIGHT = 50;
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, BANNER_HEIGHT);
    }

    public static AdSize getLandscapeAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, BANNER_HEIGHT);
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
