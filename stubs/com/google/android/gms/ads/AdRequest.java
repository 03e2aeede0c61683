// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which can't be had
// here: it is not on Maven Central. Only what com.weltevia.admob calls; no ad is ever loaded, every
// load reports "no fill", so the app runs ad-free.
package com.google.android.gms.ads;

/**
 * A request for one ad; made with new AdRequest.Builder().build().
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
