/*
 * Starts the Google Mobile Ads SDK and, when an app-open gate is supplied, shows app open ads each
 * time the process comes back to the foreground. setup initializes the SDK and creates the
 * AdsController that later receives handleEvent calls, so setup must run before handleEvent.
 * attachApplication creates the AppOpenAdManager and registers activity and process lifecycle
 * callbacks. Those callbacks track which activity to show on and ask the gate whether an ad may be
 * shown.
 */
package com.weltevia.admob;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import app.advert.AppHost;
import app.advert.AppOpenAdGate;
import app.advert.ConsentListener;
import app.android.AdsModule;

import java.util.HashMap;

public class AdsInitializer implements AdsModule, Application.ActivityLifecycleCallbacks, LifecycleObserver {
    AppOpenAdManager appOpenManager;
    /**
     * Activity the next app open ad is shown on. It starts as the constructor's activity and is
     * then updated by the activity lifecycle callbacks.
     */
    private Activity currentActivity;
    Application application;
    Activity activity;
    AdsController adsController;
    HashMap config;
    private AppOpenAdGate adsSettings;

    public AdsInitializer(Activity activity, HashMap config) {
        this.activity = activity;
        this.config = config;
        this.currentActivity = activity;
    }

    @Override
    public void handleEvent(int instruction) {
        adsController.handleEvent(instruction);
    }

    @Override
    public void attachApplication(Application application, AppOpenAdGate settings) {
        this.application = application;
        this.adsSettings = settings;
        if (adsSettings != null) {
            // Without a gate, no manager is created and no callbacks are registered, so the
            // lifecycle methods below, which dereference appOpenManager, only run once it exists.
            appOpenManager = new AppOpenAdManager(config);
            application.registerActivityLifecycleCallbacks(this);
            // ProcessLifecycleOwner reports ON_START once when the app as a whole comes to the
            // foreground, not once per activity; that event drives onMoveToForeground.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        }
    }

    private void showAppOpenAd(Activity activity) {
        appOpenManager.showAd(activity, new AppOpenAdManager.DismissCallback() {

            @Override
            public void onAdDismissed() {
                // Runs after a dismissal and also after a failed show, since AppOpenAdManager
                // calls onAdDismissed in both cases, so a failed show is also recorded as shown.
                adsSettings.recordAdShown();
            }
        });
    }

    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
        AppHost.instance.getConfig().onAdSystemInitialised();
    }

    @Override
    public void setup(ConsentListener listener) {
        // Initialization is asynchronous; the static method reports completion to the app config
        // when the SDK calls back.
        MobileAds.initialize(activity, status -> AdsInitializer.onMobileAdsInitialized(status));
        adsController = new AdsController();
        adsController.attach(activity, listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // While an app open ad is on screen, newly created or started activities are not recorded,
        // so currentActivity keeps the activity that was current before the ad.
        if (!appOpenManager.isShowing()) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!appOpenManager.isShowing()) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // The gate is asked on every foreground transition. When it allows, showAd either shows a
        // loaded ad or starts loading one and returns.
        if (adsSettings.canShowAppOpenAd())
            showAppOpenAd(currentActivity);
    }
}
