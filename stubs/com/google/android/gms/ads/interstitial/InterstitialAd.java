// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which can't be had
// here: it is not on Maven Central. Only what com.weltevia.admob calls; no ad is ever loaded, every
// load reports "no fill", so the app runs ad-free.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * An interstitial ad. None is ever made: load reports "no fill".
 */
public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        LoadAdError.reportNoFill("Interstitial", callback::onAdFailedToLoad);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
