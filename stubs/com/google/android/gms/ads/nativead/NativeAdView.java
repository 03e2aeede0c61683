// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which can't be had
// here: it is not on Maven Central. Only what com.weltevia.admob calls; no ad is ever loaded, every
// load reports "no fill", so the app runs ad-free.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The view a native ad is shown in. As no NativeAd ever exists here, the asset views it is given
 * are only laid out as added; nothing is registered or tracked.
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setMediaView(MediaView view) {
    }

    public void setStarRatingView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setAdChoicesView(AdChoicesView view) {
    }

    public void setNativeAd(NativeAd nativeAd) {
    }

    public void destroy() {
    }
}
