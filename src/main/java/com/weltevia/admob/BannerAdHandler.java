/*
 * Manages adaptive anchored banners in a layout container, keeping one slot per orientation. Both
 * slots compute their ad size at construction and publish its pixel size to the host's DeviceInfo.
 * An AdView is created at once only for the current orientation, and for the other one later when
 * onResize or refresh needs it. Requests go out only once the ad system reports ready; a failed
 * load waits until 60 s after that slot's last request, while loadAd requests at once for every
 * slot with a view. Delayed reload and visibility tasks run on AppHost timers, and onDestroy
 * cancels pending reloads and destroys the views.
 */
package com.weltevia.admob;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.ads.BannerAd;
import app.ads.BannerListener;
import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.DeviceInfo;
import app.graphics.Renderer;
import app.layout.LayoutHost;
import app.res.ResIds;
import app.settings.Settings;

import java.util.HashMap;

public class BannerAdHandler implements BannerAd {
    Activity activity;
    HashMap config;
    BannerListener listener;
    /**
     * Orientation seen by the last onResize that changed it. It starts false, so the first
     * onResize in portrait counts as a change.
     */
    private boolean lastPortrait;
    private final BannerSlot portraitSlot;
    private final BannerSlot landscapeSlot;
    private final LinearLayout container;

    public BannerAdHandler(Activity activity, HashMap config, BannerListener listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
        this.container = activity.findViewById(ResIds.bannerContainer);
        // Slots must be built after activity is set, because BannerSlot's constructor calls
        // computeAdSize, which reads the activity's display.
        portraitSlot = new BannerSlot(true);
        landscapeSlot = new BannerSlot(false);
        // container must already be set, since createBanner adds the new AdView to it.
        createBanner(isPortrait()?portraitSlot:landscapeSlot);
    }

    private void createBanner(BannerSlot slot) {
        AdView adView = new AdView(activity);
        slot.adView=adView;
        container.addView(slot.adView);
        // Picks the unit by the slot's orientation. Test mode uses one fixed test unit for both;
        // otherwise the unit is Banner_Portrait_Ad_Unit or Banner_Landscape_Ad_Unit from the
        // config.
        String adUnit = slot.portrait?
                (Settings.testMode?"ca-app-pub-3940256099942544/6300978111":(String)config.get("Banner_Portrait_Ad_Unit")):
                (Settings.testMode?"ca-app-pub-3940256099942544/6300978111":(String)config.get("Banner_Landscape_Ad_Unit"));
        adView.setAdUnitId(adUnit);
        System.out.printf("Acme Ads: Using %s banner ad unit:%s\n",slot.portrait?"portrait":"landscape",adUnit);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onLoaded(slot.portrait);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // A non-forced reload, so a failing unit is retried no sooner than 60 s after its
                // last request instead of immediately.
                reloadBanner(slot.portrait, false);
                listener.onFailed(adError.getMessage(), slot.portrait);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdImpression() {
            }
        };
        adView.setAdListener(adListener);
        requestBannerAd(slot);
    }

    @Override
    public void draw(Renderer g) {

    }

    /**
     * Requests a new banner for one orientation's slot, skipping slots with no AdView yet. A
     * forced reload cancels any pending timer and requests now; a normal reload does nothing if a
     * timer is already pending.
     */
    private void reloadBanner(boolean portrait, boolean force) {
        BannerSlot slot = portrait?portraitSlot:landscapeSlot;
        if (slot.adView!=null) {
            System.out.println("Advert: ReloadBanner requested");
            if (force) {
                if (slot.reloadTask!=null) {
                    slot.reloadTask.cancel();
                    slot.reloadTask = null;
                }
                requestBannerAd(slot);
            } else {
                if (slot.reloadTask == null) {
                    // timeLeft holds the time elapsed since the last request. Example: a request
                    // 20 s ago gives 20000 ms, so delay is 40000 ms and the retry fires 60 s after
                    // that request. A slot never requested has lastLoadTime 0, so the elapsed time
                    // is huge and the request goes out at once.
                    long timeLeft = System.currentTimeMillis() - slot.lastLoadTime;
                    if (timeLeft > 60 * 1000) {
                        requestBannerAd(slot);
                    } else {
                        int delay = (int) (60 * 1000L - timeLeft);
                        slot.reloadTask = AppHost.instance.startTimer(new BannerReloadTask(slot), delay, true);
                    }
                }
            }
        }
    }

    /**
     * Returns an anchored adaptive size whose width is the screen width in dp for the slot's
     * orientation, minus room for a display cutout on Android Q and later.
     */
    private AdSize computeAdSize(boolean portrait) {
        AdSize adSize;

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        boolean sizePortrait=isPortrait();
        // The metrics describe the current orientation, so a slot for the other orientation uses
        // the height as its width. Example: a 1080x2340 portrait screen gives 1080 for the
        // portrait slot and 2340 for the landscape slot.
        float baseWidth = sizePortrait&&portrait||!sizePortrait&&!portrait?outMetrics.widthPixels:outMetrics.heightPixels;
        float density = outMetrics.density;
        int cutOff=-1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DisplayCutout displayCutout = activity.getWindowManager().getDefaultDisplay().getCutout();
            if (displayCutout!=null) {
                // Space kept free for the cutout insets, capped to a fraction of the base width
                int padding = Math.max(0, portrait ?
                        Math.min((int) baseWidth / 7, (sizePortrait ? displayCutout.getSafeInsetTop() : Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight())) * 2) :
                        Math.min((int) baseWidth / 14, Math.max(sizePortrait ? displayCutout.getSafeInsetTop() : displayCutout.getSafeInsetRight(),
                                Math.abs((sizePortrait ? displayCutout.getSafeInsetTop() : displayCutout.getSafeInsetRight())-(sizePortrait ? displayCutout.getSafeInsetBottom() : displayCutout.getSafeInsetLeft()))) * 2));
                // Example, portrait slot in portrait, 1080 px wide with a 100 px top inset:
                // min(1080/7 = 154, 200) = 154. Landscape slot in portrait (base 2340), top inset
                // 100 and bottom 0: max(100, 100) * 2 = 200, capped at 2340/14 = 167.
                cutOff=padding;
            }
        }
        int adWidth;
        // -1 means no cutout data, either below Android Q or with no cutout. A cutout with zero
        // insets yields 0 and takes the other branch with the same result.
        if (cutOff==-1) {
            adWidth = (int) (baseWidth / density);
            System.out.printf("adWidth is: %d and has no cutoff\n", adWidth);
        }
        else {
            // Converts pixels to dp for the SDK. Example: (1080 - 154) / 2.75 = 336.7, truncated
            // to 336.
            adWidth = (int)((baseWidth-cutOff) / density);
            System.out.printf("adWidth is: %d with cutoff %d\n", adWidth, cutOff);
        }
        if (portrait)
            adSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, adWidth);
        else
            adSize = AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(activity, adWidth);
        return adSize;
    }

    /**
     * Requires the activity to implement LayoutHost; otherwise the cast throws ClassCastException.
     */
    private boolean isPortrait() {
        return ((LayoutHost)activity).isPortraitMode();
    }

    private void requestBannerAd(BannerSlot slot) {
        // If the ad system is not ready, nothing is sent and lastLoadTime stays unchanged; no
        // retry is scheduled here.
        if (AppHost.instance.getConfig().isAdSystemReady()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The size is applied once per AdView, before its first load, because the SDK allows
            // an AdView's size to be set only once.
            if (!slot.sizeApplied) {
                slot.adView.setAdSize(slot.adSize);
                slot.sizeApplied = true;
            }
            slot.adView.loadAd(adRequest);
            // Recorded at request time, not load time, so the 60 s wait in reloadBanner counts
            // from the request.
            slot.lastLoadTime=System.currentTimeMillis();
            System.out.println("Advert: ReloadBanner executed");
        }
    }

    @Override
    public void onLayout(int width, int height) {
    }

    @Override
    public void onResize(int width, int height) {
        boolean portrait = isPortrait();
        // Acts only on orientation changes. The new orientation's slot gets an AdView if it has
        // none and is made visible; the old slot's view is left as it is.
        if (portrait!=lastPortrait) {
            BannerSlot slot = portrait?portraitSlot:landscapeSlot;
            if (slot.adView==null)
                createBanner(slot);
            slot.adView.setVisibility(View.VISIBLE);
            lastPortrait=portrait;
        }
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void refresh() {
        boolean portrait = isPortrait();
        BannerSlot slot = portrait?portraitSlot:landscapeSlot;
        // Only when the current orientation has no banner yet is the other orientation's banner
        // hidden and a new one created. Once both exist, refresh does nothing.
        if (slot.adView==null) {
            BannerSlot otherSlot = !portrait?portraitSlot:landscapeSlot;
            if (otherSlot.adView!=null)
                otherSlot.adView.setVisibility(View.GONE);
            createBanner(slot);
        }
    }

    @Override
    public boolean isVisible() {
        BannerSlot slot = isPortrait()?portraitSlot:landscapeSlot;
        // False when the current orientation has no AdView yet, even if the other orientation's
        // banner is showing.
        return slot.adView != null && slot.adView.getVisibility()==View.VISIBLE;
    }

    @Override
    public void loadAd() {
        // Forced for both orientations, so pending timers are dropped and each existing view
        // requests at once, if the ad system is ready.
        reloadBanner(true, true);
        reloadBanner(false, true);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible)
            System.out.print("");
        boolean portrait = isPortrait();
        // Here slot is the orientation not in use: it is hidden by a task 10 ms later whatever
        // visible is. otherSlot is the current orientation, which follows visible directly.
        BannerSlot slot = !portrait?portraitSlot:landscapeSlot;
        if (slot.adView!=null)
            AppHost.instance.startTimer(new BannerVisibilityTask(slot,false), 10, true);
        BannerSlot otherSlot = portrait?portraitSlot:landscapeSlot;
        if (otherSlot.adView!=null)
            otherSlot.adView.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * Timer task that sets one slot's AdView visible or gone when it fires.
     */
    private class BannerVisibilityTask implements AdTask {
        BannerSlot slot;
        boolean visible;

        BannerVisibilityTask(BannerSlot slot, boolean visible) {
            this.slot=slot;
            this.visible=visible;
        }

        @Override
        public void execute() {
            slot.adView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    private class BannerReloadTask implements AdTask {
        BannerSlot slot;

        BannerReloadTask(BannerSlot slot) {
            super();
            this.slot=slot;
        }

        @Override
        public void execute() {
            requestBannerAd(slot);
            // Clearing the handle lets the next non-forced reloadBanner schedule a new timer.
            // While it is set, further failed loads queue no more retries.
            slot.reloadTask=null;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // Covers both slots, cancelling pending reload timers before destroying the views so a
        // pending reload does not request on a destroyed AdView.
        for (BannerSlot slot : new BannerSlot[]{portraitSlot, landscapeSlot}) {
            if (slot.reloadTask!=null) {
                slot.reloadTask.cancel();
                slot.reloadTask = null;
            }
            if (slot.adView!=null)
                slot.adView.destroy();
        }
    }

    @Override
    public void onPause() {

    }

    private class BannerSlot {
        private AdView adView;
        private CancelableTask reloadTask;
        private boolean sizeApplied;
        private long lastLoadTime;
        /**
         * Computed once from the orientation current when the handler was built; later rotations
         * do not recompute it.
         */
        private final AdSize adSize;
        private final boolean portrait;

        BannerSlot(boolean portrait) {
            this.portrait = portrait;
            this.adSize=computeAdSize(portrait);
            DeviceInfo info=AppHost.instance.getDisplay();
            int adWidth = adSize.getWidthInPixels(activity);
            int height = adSize.getHeightInPixels(activity);
            int depth = info.toDp(height);
            System.out.printf("AdvertHandler P: %s Pixels: %d x %d DPI: %d\n", adSize, adWidth, height, depth);
            // Writes this orientation's banner size in pixels into the DeviceInfo returned by
            // AppHost, replacing the values stored there.
            if (portrait) {
                info.portraitWidth = adWidth;
                info.portraitHeight = height;
            }
            else {
                info.landscapeWidth = adWidth;
                info.landscapeHeight = height;
            }
        }
    }
}
