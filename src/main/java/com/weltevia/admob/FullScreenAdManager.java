/*
 * Loads and shows interstitial, rewarded and rewarded-interstitial ads, each held in one field
 * that is cleared as soon as the ad is shown. setListener starts loading interstitials and loadAll
 * starts the two rewarded kinds. After a show, or when a readiness check finds nothing loaded, a
 * retry task is scheduled on an AppHost timer and reloads only if the field is still empty. Each
 * rewarded kind's loading flag is set when its retry task is created, which keeps later calls from
 * queuing duplicate tasks.
 */
package com.weltevia.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.ValueListener;
import app.ads.AdsCallback;
import app.android.FullScreenAds;
import app.settings.Settings;

import java.util.HashMap;

public class FullScreenAdManager implements FullScreenAds {
    /**
     * Set by a failed interstitial load, a failed show or a show attempt with nothing loaded.
     * Cleared when an ad is shown or dismissed, or when consumeInterstitialFailed reads it.
     */
    boolean interstitialRetry;
    Activity activity;
    private RewardedInterstitialAd rewardedInterstitialAd;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private AdsCallback callback;
    private final String interstitialUnitId;
    private final String rewardedUnitId;
    private final String rewardedInterstitialUnitId;
    private boolean rewardedInterstitialLoading;
    private boolean rewardedLoading;
    HashMap config;

    public FullScreenAdManager(Activity activity, HashMap config) {
        this.activity = activity;
        this.config = config;
        if (Settings.testMode) {
            interstitialUnitId="ca-app-pub-3940256099942544/1033173712";
            rewardedUnitId ="ca-app-pub-3940256099942544/5224354917";
        } else {
            interstitialUnitId = (String) config.get("Interstitial_Ad_Unit");
            rewardedUnitId = (String) config.get("Rewarded_Ad_Unit");
        }
        // Read from the config in both modes, so test mode still uses the configured
        // rewarded-interstitial unit, which is null if the key is absent.
        rewardedInterstitialUnitId = (String) config.get("Rewarded_Interstitial_Ad_Unit");
        System.out.println("Acme Ads: Using interstitial ad unit: " + interstitialUnitId);
    }
   /**
    * Tells the listener the reward was earned by passing true; the RewardItem's type and amount
    * are not used.
    */
   private static void grantReward(ValueListener listener, RewardItem rewardItem) {
        System.out.println("Admob rewarded ad is rewarded");
        listener.onValueChanged(true);
    }

   private static void denyReward(ValueListener listener, RewardItem rewardItem) {
        System.out.println("Admob rewarded ad is rewarded");
        listener.onValueChanged(false);
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity,interstitialUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // callback must be set before this load completes; setListener assigns it
                        // before it starts the first load.
                        callback.onReady();
                        // A new content callback is attached to each loaded interstitial before it
                        // can be shown, so that ad's show outcome reaches interstitialRetry.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                System.out.println("AdvertHandler: onAdDismissedFullScreenContent");
                                interstitialRetry = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                System.out.println("AdvertHandler: Failed to show interstitial: " + adError.getMessage());
                                interstitialRetry = true;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                System.out.println("AdvertHandler: onAdShowedFullScreenContent");
                                interstitialRetry = false;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        System.out.println("AdvertHandler: onAdFailedToLoad");
                        // No reload starts here. The next showInterstitial schedules
                        // InterstitialRetryTask, and the flag lets the caller learn of the failure
                        // through consumeInterstitialFailed.
                        interstitialRetry = true;
                    }
                });
    }

    private void loadRewarded() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Only success is handled. On failure rewardedAd stays null, and a later showRewarded or
        // isRewardedReady call can schedule another attempt.
        RewardedAd.load(activity, rewardedUnitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                    }
                });
        rewardedLoading = false;
    }

    private void loadRewardedInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(activity, rewardedInterstitialUnitId,
                adRequest, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        // Cleared in both callbacks, which ends the period in which no new
                        // RewardedInterstitialRetryTask is scheduled.
                        rewardedInterstitialLoading = false;
                        rewardedInterstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        rewardedInterstitialLoading = false;
                        System.out.printf("Acme Ads: Admob Failed to load rewarded interstitial with error: %s\n", adError.toString());
                    }
                });
    }

    @Override
    public void showRewarded(ValueListener listener) {
        if (rewardedAd != null & listener != null) {
            rewardedAd.show(activity, ( rewardItem) -> grantReward(listener, rewardItem));
            // Each ad object is shown once, so the reference is dropped right after show and a
            // later call needs a fresh load.
            rewardedAd = null;
        }
        // Schedules a reload 3 s later whether or not an ad was shown, unless a retry is already
        // pending; the task only loads if nothing is held by then.
        if (!rewardedLoading)
            AppHost.instance.startTimer(new RewardedRetryTask(),3000, true);
    }

    @Override
    public void onAdUnitChanged(String adUnit) {

    }

    @Override
    public void setListener(AdsCallback callback) {
        this.callback = callback;
        // The first interstitial load starts here, after callback is set, because onAdLoaded calls
        // callback.onReady.
        loadInterstitial();
    }

    @Override
    public void loadAll() {
        loadRewarded();
        loadRewardedInterstitial();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void showInterstitial(boolean cantCancel) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            interstitialAd = null;
        } else {
            interstitialRetry = true;
        }
        // Always scheduled. After a show the field is null, so the task reloads; with nothing
        // loaded, it retries the load.
        AppHost.instance.startTimer(new InterstitialRetryTask(),3000, true);
    }

    @Override
    public void showRewardedInterstitial(ValueListener listener) {
        if (rewardedInterstitialAd != null) {
            // The reward goes through grantReward, so the listener receives true when the user
            // earns it.
            rewardedInterstitialAd.show(activity, (rewardItem) -> grantReward(listener,rewardItem));
            rewardedInterstitialAd = null;
        }
        if (!rewardedInterstitialLoading)
            AppHost.instance.startTimer(new RewardedInterstitialRetryTask(),3000, true);
    }

    @Override
    public boolean consumeInterstitialFailed() {
        // One-shot read: returns true once and resets the flag, so several failures before a read
        // are reported as one.
        if (interstitialRetry) {
            interstitialRetry = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean isRewardedReady() {
        // Checking readiness has a side effect. With no ad, a network connection and no retry
        // pending, a load is scheduled 500 ms later, and this call still returns false.
        if (rewardedAd==null&&AppHost.instance.isConnected()&& !rewardedLoading)
            AppHost.instance.startTimer(new RewardedRetryTask(),500, true);
        return rewardedAd != null;
    }

    @Override
    public boolean isRewardedInterstitialReady() {
        // Same pattern as isRewardedReady, for the rewarded interstitial field and its flag.
        if (rewardedInterstitialAd==null&&AppHost.instance.isConnected()&& !rewardedInterstitialLoading)
            AppHost.instance.startTimer(new RewardedInterstitialRetryTask(),500, true);
        return rewardedInterstitialAd != null;
    }

    private class InterstitialRetryTask implements AdTask {
        @Override
        public void execute() {
            // Skips loading if an interstitial is already held, so a later timer does not replace
            // a loaded ad.
            if (interstitialAd==null)
               loadInterstitial();
        }
    }

    private class RewardedRetryTask implements AdTask {
        RewardedRetryTask() {
            // The flag is raised when the task is created, not when it runs, so calls in the 3 s
            // or 500 ms before it fires schedule no second task.
            rewardedLoading = true;
        }

        @Override
        public void execute() {
            // If an ad arrived meanwhile, the flag is only lowered and no load starts.
            if (rewardedAd==null)
                loadRewarded();
            else
                rewardedLoading = false;
        }
    }

    private class RewardedInterstitialRetryTask implements AdTask {
        RewardedInterstitialRetryTask() {
            rewardedInterstitialLoading = true;
        }

        @Override
        public void execute() {
            // Loads only if still empty; otherwise it just clears the flag set by the constructor,
            // and loadRewardedInterstitial clears it again when its load finishes.
            if (rewardedInterstitialAd==null)
                loadRewardedInterstitial();
            else
                rewardedInterstitialLoading = false;
        }
    }
}
