// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which can't be had
// here: it is not on Maven Central. Only what com.weltevia.admob calls; no ad is ever loaded, every
// load reports "no fill", so the app runs ad-free.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Consumer;

/**
 * Why an ad could not be loaded.
 */
public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }

    /**
     * Hands the callback a "no fill" error on the main thread once the current call has returned,
     * as a reply from the ad network would come. The log names the kind of ad asked for.
     */
    public static void reportNoFill(String kind, final Consumer<LoadAdError> callback) {
        Log.i("Ads", kind + " ad failed to load: no fill");
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(new LoadAdError("No fill: no ads in this build")));
    }
}
