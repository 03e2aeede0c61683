/*
 * Holds at most one loaded app open ad and shows it on request, starting a new load whenever the
 * ad is missing or has just been used. The loading and showing flags keep loads and shows from
 * overlapping: loadAd returns early while a load runs or an ad is held, and showAd returns early
 * while one is on screen. After each dismissal or failed show, the reference is cleared, the
 * caller's callback runs and the next ad is preloaded.
 */
package com.weltevia.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.advert.AppHost;
import app.screen.ScreenHolder;
import app.settings.Settings;

import java.util.HashMap;

/**
 * Loads and shows app open ads.
 */
public class AppOpenAdManager {
    /**
     * Counts showAd calls that found no ad while the app is not ad-free. The first miss is silent,
     * and each later miss shows a not-ready message.
     */
    private int notReadyCount;
    public interface DismissCallback {
        void onAdDismissed();
    }

    private AppOpenAd appOpenAd = null;
    private boolean loading = false;
    private boolean showing = false;
    private String adUnitId;

    /**
     * Test mode uses a fixed test unit; otherwise the unit is the config's AppOpen_Ad_Unit entry,
     * which is null if the key is absent.
     */
    public AppOpenAdManager(HashMap config) {
        if (Settings.testMode)
            adUnitId = "ca-app-pub-3940256099942544/3419835294";
        else
            adUnitId = (String)config.get("AppOpen_Ad_Unit");
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    private void loadAd(Context context) {
        // Prevents a second concurrent request, and prevents a reload that would replace an ad not
        // yet shown.
        if (loading || isAdAvailable()) {
            return;
        }
        loading = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                context, adUnitId,request,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        Log.d("AppOpenAdManager", "AdvertHandler: An App Open ad was loaded.");
                        appOpenAd = ad;
                        loading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an app open ad has failed to load.
                        Log.d("AppOpenAdManager", "AdvertHandler: App Open failed to load: " + loadAdError.getMessage());
                        // Cleared on failure as well as on success; otherwise every later loadAd
                        // call would return early and no ad would load again.
                        loading = false;
                    }
                });
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAd(final Activity activity, final DismissCallback callback) {
        if (showing) {
            Log.d("AppOpenAdManager", "AdvertHandler: The app open ad is already showing.");
            return;
        }
        if (!isAdAvailable()) {
            Log.d("AppOpenAdManager", "AdvertHandler: The app open ad is not ready yet.");
            loadAd(activity);
            // Example: the first miss raises notReadyCount to 1 and shows nothing; the second
            // raises it to 2, which exceeds 1, so the message appears. For ad-free users the count
            // never rises and no message shows.
            if (!AppHost.instance.getConfig().isAdFree())
                if (++notReadyCount>1)
                    ScreenHolder.instance.showMessage(app.advert.StringIds.adNotReadyMessage);
            return;
        }
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        Log.d("AppOpenAdManager", "AdvertHandler: Ad dismissed fullscreen content.");
                        appOpenAd = null;
                        showing = false;
                        callback.onAdDismissed();
                        // Preloads the next ad with the same activity so one can be ready for the
                        // next foreground event.
                        loadAd(activity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("AppOpenAdManager", adError.getMessage());
                        // A failed show is handled like a dismissal: the unusable ad is dropped,
                        // the flag cleared and the callback told, so the caller cannot tell the
                        // two cases apart.
                        appOpenAd = null;
                        showing = false;
                        callback.onAdDismissed();
                        loadAd(activity);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("AppOpenAdManager", "AdvertHandler: Ad showed fullscreen content.");
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // Set before show, so any showAd call that arrives while the ad is displayed returns at
        // the first check.
        showing = true;
        appOpenAd.show(activity);
    }
}
