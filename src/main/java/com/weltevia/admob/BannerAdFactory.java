/*
 * Creates banner ads: each createBanner call builds a new BannerAdHandler from the activity and
 * config captured at construction plus the caller's listener, so every call yields a separate
 * handler.
 */
package com.weltevia.admob;

import android.app.Activity;

import app.ads.BannerAd;
import app.ads.BannerListener;
import app.android.AdFactory;

import java.util.HashMap;

public class BannerAdFactory implements AdFactory {
    Activity activity;
    HashMap config;

    public BannerAdFactory(Activity activity, HashMap config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public BannerAd createBanner(BannerListener listener) {
        return new BannerAdHandler(activity, config, listener);
    }
}
