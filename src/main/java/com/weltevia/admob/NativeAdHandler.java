/*
 * Builds a native ad view in code from a loaded NativeAd, placing each asset at fixed pixel
 * coordinates, and inserts it into or removes it from a container. attach acts only while a
 * NativeAd is held: it builds the view and gives it a fixed size and position. detach destroys
 * both the ad and the view and clears the references, so attach does nothing again until a new ad
 * is held.
 */
package com.weltevia.admob;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.android.NativeSlot;
import app.settings.Settings;

import java.util.HashMap;

public class NativeAdHandler implements NativeSlot  {
    private NativeAdView nativeAdView;
    String adUnitId;
    private Activity activity;
    private FrameLayout container;
    private NativeAd nativeAd;

    public NativeAdHandler(Activity activity, HashMap config) {
        this.activity = activity;
        // Test mode uses a fixed test unit; otherwise the unit is Native_Ad_Unit from the config,
        // which is null if the key is absent.
        if (Settings.testMode)
            adUnitId = "ca-app-pub-3940256099942544/2247696110";
        else
            adUnitId = (String)config.get("Native_Ad_Unit");
    }

    /**
     * Sizes the child with plain layout params, then positions it at pixel coordinates x and y
     * through setX and setY before adding it to the parent.
     */
    private void placeView(NativeAdView parent, View nativeView, int x, int y,int w, int h) {
        nativeView.setLayoutParams(new ViewGroup.LayoutParams(w,h));
        nativeView.setX(x);
        nativeView.setY(y);
        parent.addView(nativeView);
    }

    private NativeAdView buildNativeAdView(NativeAd nativeAd) {
        NativeAdView adView=new NativeAdView(activity);
        adView.setBackgroundColor(Color.WHITE);
        TextView headlineView = new TextView(activity);
        headlineView.setTextColor(Color.BLACK);
        headlineView.setText(nativeAd.getHeadline());
        placeView(adView, headlineView, 140,10,350,50);
        // Each asset view is registered with the NativeAdView. Headline and body are always added,
        // while icon, star rating and call to action are added only when the ad supplies them.
        adView.setHeadlineView(headlineView);
        TextView bodyView = new TextView(activity);
        bodyView.setTextColor(Color.BLACK);
        bodyView.setText(nativeAd.getBody());
        placeView(adView, bodyView, 140,70,350,100);
        adView.setBodyView(bodyView);
        if (nativeAd.getIcon()!=null) {
            ImageView iconView = new ImageView(activity);
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            placeView(adView, iconView, 10, 30, 120, 120);
            adView.setIconView(iconView);
        }
        MediaView mediaView = new MediaView(activity);
        placeView(adView, mediaView, 10,170,900,540);
        adView.setMediaView(mediaView);
        // A boxed Double because an ad may carry no rating; null skips the rating bar.
        Double starRating=nativeAd.getStarRating();
        if (starRating!=null) {
            RatingBar ratingBar = new RatingBar(activity);
            ratingBar.setRating(starRating.floatValue());
            ratingBar.setStepSize(0.5f);
            placeView(adView, ratingBar, 100,160,800,170);
            adView.setStarRatingView(ratingBar);
        }
        String cta = nativeAd.getCallToAction();
        // An empty call-to-action string is treated like a missing one.
        if (cta!=null&&cta.length()>0) {
            TextView ctaView = new Button(activity);
            ctaView.setText(nativeAd.getCallToAction());
            placeView(adView, ctaView, 500,10,350,150);
            adView.setCallToActionView(ctaView);
        }
        adView.setAdChoicesView(new AdChoicesView(activity));
        // Comes last, after every asset view is registered, so the full set of views is in place
        // when the ad is bound.
        adView.setNativeAd(nativeAd);
        return adView;
    }

    @Override
    public void attach() {
        if (nativeAd!=null) {
            nativeAdView=buildNativeAdView(nativeAd);
            // Index 2 sets the view's place in the container's child order; addView throws if the
            // container has fewer than two children. The layout params exist only after addView,
            // so they are fetched and resized afterwards.
            container.addView(nativeAdView, 2);
            ViewGroup.LayoutParams layoutParams=nativeAdView.getLayoutParams();
            // Example layout: 930 x 720 px at (80, 960); the media view inside spans x 10 to 910
            // and y 170 to 710.
            layoutParams.width=930;
            layoutParams.height=720;
            nativeAdView.setLayoutParams(layoutParams);
            nativeAdView.setX(80);
            nativeAdView.setY(960);
        }
    }

    @Override
    public void detach() {
        if (nativeAd!=null) {
            // The ad is destroyed before the view is removed. Both references are nulled, so a
            // repeated detach does nothing and attach waits for a new ad.
            nativeAd.destroy();
            nativeAd=null;
        }
        if (nativeAdView!=null) {
            container.removeView(nativeAdView);
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }
}
