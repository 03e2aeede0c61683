// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which can't be had
// here: it is not on Maven Central. Only what com.weltevia.admob calls; no ad is ever loaded, every
// load reports "no fill", so the app runs ad-free.
package com.google.android.gms.ads;

/**
 * Result of loading a full-screen ad of type T. Only onAdFailedToLoad is ever called here.
 */
public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
