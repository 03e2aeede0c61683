// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which can't be had
// here: it is not on Maven Central. Only what com.weltevia.admob calls; no ad is ever loaded, every
// load reports "no fill", so the app runs ad-free.
package com.google.android.gms.ads;

/**
 * Events of a banner AdView. Only onAdFailedToLoad is ever called here.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }
}
