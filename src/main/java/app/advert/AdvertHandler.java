/*
 * Base ad controller that turns the stored IAB TCF consent strings into a numeric consent status,
 * tracks the supporter subscription, and paces when interstitial, banner, app-open and rewarded
 * ads may be loaded or shown, while subclasses make the actual ad calls through the abstract
 * methods. initialise must run first: it loads prefs, derives supporter status from a stored
 * expiry, computes consent and sets request limits. loadAds does nothing until both
 * onAdSystemInitialised and onConsentObtained have fired, or until the repeating fallback task
 * forces both flags. Consent status (1 no stored data, 2 upgraded or forced, 3 consented, 4
 * denied) drives canShowAds, which tightens limits and cooldowns in onCmpConsentChanged and halves
 * banner thresholds. The pacing checks share the timestamps lastAdShownAt, interstitialLoadedAt
 * and pausedAt.
 */
package app.advert;

import app.ads.AdEnableListener;
import app.ads.AdRequest;
import app.ads.AdUnit;
import app.book.PurchaseManager;
import app.config.AppSettings;
import app.settings.Settings;
import app.review.BecomeSupporterScreen;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.settings.PreferencesBase;
import app.settings.PrefsManager;
import app.settings.SettingsStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public abstract class AdvertHandler implements AdListener2, SubscriptionListener, AdEnableListener, ConsentListener, AppOpenAdGate {

    /**
     * Compared against 1 in onCmpConsentChanged: at 1 a consent denial opens the supporter screen
     * in recovering mode, and any other value disables promos instead.
     */
    public static int reviewMode = 2;

    /**
     * Counts the request, then applies the long limit (requestLimitLong) rather than the short one
     * used by requestInterstitial; true means an interstitial may be requested.
     */
    public boolean shouldRequestInterstitial() {
        ++requestCount;

        return isInterstitialAllowed();
    }

    /**
     * Created on first call with a null argument and cached in the billing field, so later calls
     * return the same instance.
     */
    public PromoView getAdHelper() {
        if (billing == null) {
            billing = new PromoView(null);
        }
        return billing;
    }

    /**
     * True once any purpose-consents string other than the "ACME" sentinel default has been
     * stored.
     */
    public boolean hasConsentData() {
        return !prefs.getString("IABTCF_PurposeConsents", "ACME").equals("ACME");
    }

    /**
     * Personalised ads need status 1 or 2 and interstitialMode 2; status 3 from
     * updateConsentStatus does not qualify, and neither does denial (4). interstitialMode becomes
     * 2 in initialise on every platform except iOS, and also when ads are off.
     */
    public boolean isPersonalisedAdsAllowed() {
        return (consentStatus == 2 || consentStatus == 1)
                && interstitialMode == 2;
    }

    public void onAdsReady() {
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    /**
     * Only ever raises consentStatus to 2 and never lowers it; it runs from refreshCmpStatus after
     * updateConsentStatus, and only when the status is not denied. The upgrade needs consent on
     * purposes 1, 3 and 4 plus vendor 755, and purposes 2, 7, 9 and 10 each by consent or
     * legitimate interest.
     */
    private void checkLegitimateConsent() {
        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "ACME");
        String vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
        String sLegitimateVendorInterests = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String sLegitimateInterestPurposes = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        // The sentinel means no consent string was stored, so the status already set by
        // updateConsentStatus stands.
        if (purposeConsents.equals("ACME")) {
            return;
            // Denied (already is default)
        } else {
            // Both flags read bit 755 (1-based) of the vendor strings; a string shorter than 755
            // characters yields false.
            boolean googleAllowed = hasBitSet(vendorConsents, 755);
            boolean googleLegitimateInterest = hasBitSet(sLegitimateVendorInterests, 755);

            List<Integer> necPurposes = new ArrayList<>();
            necPurposes.add(1);
            necPurposes.add(3);
            necPurposes.add(4);

            List<Integer> legitPurposes = new ArrayList<>();
            legitPurposes.add(2);
            legitPurposes.add(7);
            legitPurposes.add(9);
            legitPurposes.add(10);

            // Example: a purposes string of "1111111111" with vendor bit 755 set passes both
            // checks and gives 2; if purpose 3 were '0', the first check fails and the status is
            // left unchanged.
            if (hasConsentFor(necPurposes, purposeConsents, googleAllowed)
                    && hasConsentOrInterest(legitPurposes, purposeConsents, sLegitimateInterestPurposes, googleAllowed, googleLegitimateInterest)) {
                consentStatus = 2;
            }
        }
    }

    /**
     * Writes two lines to standard output with the current canShowAds and isPersonalisedAdsAllowed
     * results.
     */
    private void logAdStatus() {
        System.out.printf("AdvertHandler: %s show ads\n", canShowAds() ? "can" : "cannot");
        System.out.printf("AdvertHandler: %s show personalized ads\n", isPersonalisedAdsAllowed() ? "can" : "cannot");
    }

    /**
     * Reads a string of '0'/'1' characters with a 1-based index: for "0101", indexes 2 and 4 are
     * true and 1 and 3 are false. Null, empty or too-short strings give false instead of throwing.
     */
    private boolean hasBitSet(String sBytes, int index) {
        if(sBytes == null)
            return false;
        return (sBytes.length() >= index) && (sBytes.charAt(index - 1) == '1');
    }

    /**
     * Every listed purpose bit must be '1' in sPurposes, and the first missing one is logged and
     * returns false. If all are present, the result is just checkVendor, so vendor consent is
     * required on top.
     */
    private boolean hasConsentFor(List<Integer> purposes, String sPurposes, boolean checkVendor) {

        for(Integer pos: purposes) {
            if (!hasBitSet(sPurposes, pos)) {
                System.out.println("AdvertHandler: hasConsentFor: denied for purpose #" + pos);
                return false;
            }
        }
        return checkVendor;
    }

    /**
     * A purpose passes with its legitimate-interest bit plus vendor legitimate interest, or with
     * its consent bit plus vendor consent. One failing purpose rejects the whole list, and an
     * empty list returns true.
     */
    private boolean hasConsentOrInterest(List<Integer> purposes, String sPurposes, String sLegitimatePurposes, boolean checkVendor, boolean checkLegitVendor) {
        // Checked means has consent or legitimate interest.
        for (Integer pos : purposes) {

            boolean hasVendorConsent = hasBitSet(sPurposes, pos);
            boolean hasLegitimateInterest = hasBitSet(sLegitimatePurposes, pos) && checkLegitVendor;
            if (!hasLegitimateInterest && !(hasVendorConsent && checkVendor)) {
                System.out.println("AdvertHandler: hasConsentOrLegitimateInterestFor: denied for #" + pos);
                return false;
            }
        }
        return true;
    }

    /**
     * Assigned in initialise, in both branches. Every consent, check-time and expiry read goes
     * through it, so methods that use it must not run before initialise.
     */
    protected SettingsStore prefs;
    /**
     * Toggled through setEnabled. Only loadBannerIfEnabled consults it, independently of
     * Settings.adsEnabled.
     */
    private boolean enabled = true;
    /**
     * Set after the first loadNextRewarded call in loadAds, so the rewarded load runs once unless
     * tryUpgrade is passed.
     */
    private boolean appOpenRequested;
    /**
     * Once-only guard for the interstitial and related loads in loadAds; tryUpgrade bypasses it.
     */
    private boolean interstitialRequested;
    /**
     * Timestamp recorded by onBannerLoaded and printed in its log line.
     */
    private long bannerLoadedAt;
    /**
     * Time the current interstitial loaded. A value of 0 counts as nothing loaded; scheduleAdCheck
     * sets 0 before each new load, and reloadInterstitialIfExpired tests for it.
     */
    private long interstitialLoadedAt;
    /**
     * Banners counted by recordBannerShow, compared against thresholds in checkBannerLimits, and
     * reset to 0 when maybeShowBanner schedules an ad check.
     */
    private int shownCount;
    /**
     * Set by recordPauseTime; canShowAppOpenAd refuses app-open ads for 120000 ms after it.
     */
    private long pausedAt;
    /**
     * Also set to the current time in initialise, so cooldowns measured from it start at launch.
     */
    private long lastAdShownAt;         // last time any ad was shown
    /**
     * Incremented by shouldRequestInterstitial and requestInterstitial and reset to 0 by each
     * scheduled ad check; reaching the short or long limit lets a request through even within the
     * cooldown.
     */
    private int requestCount;
    /**
     * False until the first scheduled ad check runs; while it is false, both interstitial checks
     * allow any request.
     */
    private boolean resumed;
    private boolean isSupporter; // should remove ads
    /**
     * Product ID chosen in initialise; onSubscriptionState ignores all other products.
     */
    private String supporterProductId;
    /**
     * purchased and restored mark a purchase (state 6) or a restore (other states 3 and above)
     * seen in this session; either one makes onSubscriptionState ignore a later state below 3.
     */
    private boolean purchased;
    private boolean restored;
    /**
     * Repeating fallback task from initialise; it is set to null once cancelled, so later runs
     * return early.
     */
    private CancelableTask timeoutTask;
    private PromoView billing;
    private SubscriptionBase billingHandler;
    private int interstitialMode = 1;           // informs us what advert mode can be used
    /**
     * 1 when no consent string is stored, 2 when legitimate consent upgrades it or a path forces
     * it, 3 when updateConsentStatus finds consent, and 4 when consent is denied; only 4 blocks
     * canShowAds.
     */
    private int consentStatus = 1;
    private boolean initialised = false;
    /**
     * Both must be true before loadAds does anything. onAdSystemInitialised and onConsentObtained
     * set them, or the fallback task forces them together.
     */
    private boolean adSystemInitialised;
    private boolean consentObtained;

    /**
     * Defaults of 5 and 2 apply with consent. initialise and onCmpConsentChanged drop them to 2
     * and 1 when consent is denied, and initialise also does so on small phones.
     */
    private int requestLimitLong = 5;
    private int requestLimitShort = 2;
    /**
     * 600000 ms is 10 minutes and 1800000 ms is 30 minutes; a denial in onCmpConsentChanged
     * shortens them to 5 and 10 minutes.
     */
    private long interstitialCooldownMs = 600000L;
    private long bannerCooldownMs = 1800000L;
    /**
     * 31622400000 ms is 366 days, the same span onSubscriptionState adds to the current time for
     * the stored supporter expiry.
     */
    private final long supporterPeriodMs = 31622400000L;

    /**
     * Skipped when ads are disabled. Any exception from the subclass is printed and swallowed, so
     * a failed save never reaches the caller.
     */
    public void saveAdState() {
        if(!Settings.adsEnabled) {
            return;
        }
        try {
            persistAdState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only after both the ad system and the consent callbacks have arrived, or after the
     * fallback task has forced them.
     */
    public boolean isAdSystemReady() {
        return adSystemInitialised && consentObtained;
    }

    public boolean isAdFree() {
        return !Settings.adsEnabled;
    }

    /**
     * True while the supporter subscription is held (see onSubscriptionState).
     */
    public boolean isSupporter() {
        return isSupporter;
    }

    /**
     * The checks run in order. Within 120000 ms (2 minutes) of the last pause it refuses. If
     * consent denies ads, it allows the ad without further checks. Within the interstitial
     * cooldown since the last ad it refuses. Otherwise a coin flip refuses about half the time.
     */
    @Override
    public boolean canShowAppOpenAd() {
        long timeNow = System.currentTimeMillis();
        if (timeNow - pausedAt < 120000) {      // Approx 2 mins
            System.out.println("AdvertHandler: An App Open ad cannot be shown since pause was less than 2 mins ago");
            return false;
        }
        if(!canShowAds()) {
            return true;
        }
        // Too soon after the last interstitial then no.
        if(timeNow - lastAdShownAt < interstitialCooldownMs) {
            System.out.println("AdvertHandler: An App Open ad cannot be shown since last interstitial was less than 10 mins ago");
            return false;
        }
        // 50% apply
        if(random.nextInt(2) == 1) {
            System.out.println("AdvertHandler: An App Open ad cannot be shown due to 50% random chance");
            return false;
        }
        // At this point we should be allowed to proceed.
        System.out.println("AdvertHandler: An App Open ad can be shown");
        return true;
    }

    /**
     * Runs its check once on a timer with delay 300 rather than at once; the timer task reads and
     * updates this handler's counters and timestamps.
     */
    public void scheduleAdCheck(BaseScreen screen) {
        AppHost.instance.startTimer(new AdTask() {
            @Override
            public void execute() {

                if(!Settings.getAppSettings().interstitialsEnabled) {
                    return;
                }
                // Each check resets the request count and marks the handler as resumed, so the
                // interstitial checks apply their cooldown and limits from then on.
                requestCount = 0;
                resumed = true;

                // An interstitial counts as fresh for one hour (1000*60*60 ms) after it loaded; a
                // load time of 0 makes this false.
                boolean recentlyLoaded = System.currentTimeMillis() - interstitialLoadedAt <= 1000 * 60 * 60;
                long timeNow = System.currentTimeMillis();

                if(canShowAds() || recentlyLoaded) {
                    // When an interstitial is fresh, nextInt(3)==0 sends one check in three to the
                    // promo first; without a fresh one, the promo is always tried first.
                    if(random.nextInt(3) == 0 || !recentlyLoaded) {
                        // 1 in 3, or always when nothing loaded recently, try the ad controller first
                        if(ScreenHolder.instance.getManager().tryShowPromo(true)) {
                            lastAdShownAt = timeNow;
                            return;
                        }
                    }

                    // Otherwise try loading an interstitial ad
                    if(Settings.adsEnabled) {
                        try {
                            // Clearing the load time marks the old interstitial stale until
                            // onInterstitialLoaded records the new one. lastAdShownAt is stamped
                            // after the load call, which restarts the cooldown.
                            interstitialLoadedAt = 0;
                            loadInterstitialFor(screen, false);
                            lastAdShownAt = timeNow;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                else {

                    // Reached only when consent denies ads and nothing loaded in the last hour. If
                    // pollState is true, tryUpgrade forces a reload, because a zero or old load
                    // time always exceeds one hour.
                    if(AppHost.instance.pollState()) {
                        reloadInterstitialIfExpired(true);
                    }

                    if(ScreenHolder.instance.getManager().tryShowPromo(true)) {
                        lastAdShownAt = timeNow;
                    }
                }
            }
        }, 300, true);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDebugMode() {
        return false;
    }

    /**
     * Stores the current time under "NCT", with an "aa." prefix when the app settings ask for it;
     * getLastCheckTime reads the same key and returns 0 when nothing was saved.
     */
    public final void saveLastCheckTime() {
        String sPrefix = Settings.getAppSettings().useAaPrefix() ? "aa." : "";
        long timeNow = System.currentTimeMillis();
        prefs.setLong(sPrefix + "NCT", timeNow);
    }

    public final long getLastCheckTime() {
        String sPrefix = Settings.getAppSettings().useAaPrefix() ? "aa." : "";
        return prefs.getLong(sPrefix + "NCT", 0);
    }

    /**
     * loadAds proceeds only once onAdSystemInitialised has also fired, so whichever of the two
     * callbacks comes second starts loading. The check time is saved only the first time consent
     * denies ads, and initialise later uses a nonzero value to schedule a delayed banner load.
     */
    @Override
    public void onConsentObtained() {
        consentObtained = true;
        System.out.println("AdvertHandler: Consent Obtained");
        logAdStatus();

        if (!canShowAds() && getLastCheckTime() == 0) {
            saveLastCheckTime();
        }

        loadAds(false);
    }

    public boolean canShowAds() {
        return consentStatus != 4;
    }

    /**
     * Same rule as isInterstitialAllowed but with the short limit: allowed if the handler is not
     * yet resumed, an ad is showing, the cooldown has passed, or requestCount has reached
     * requestLimitShort. Example: with limit 2 and an ad shown 3 minutes ago, the first request is
     * refused and the second passes.
     */
    private boolean isInterstitialAllowedFast() {

        long lastInterRes = System.currentTimeMillis() - lastAdShownAt;
        boolean nearLimitCheck = requestCount >= requestLimitShort;
        // If we have had a recent interstitial then do not do a new one
        return !resumed || isAdShowing() || lastInterRes > interstitialCooldownMs || nearLimitCheck;
    }

    /**
     * Used by shouldRequestInterstitial with requestLimitLong, which is 5 by default.
     */
    private boolean isInterstitialAllowed() {

        long lastInterRes = System.currentTimeMillis() - lastAdShownAt;
        boolean nearLimitCheck = requestCount >= requestLimitLong;
        // If we have had a recent interstitial then do not do a new one
        return !resumed || isAdShowing() || lastInterRes > interstitialCooldownMs|| nearLimitCheck;
    }

    /**
     * Does nothing when rewarded ads are enabled in app settings; otherwise it counts the request
     * and schedules an ad check if the short-limit rule allows it.
     */
    public void requestInterstitial(BaseScreen screen) {

        if(Settings.getAppSettings().rewardedEnabled) {
            return;
        }

        ++requestCount;

        if(isInterstitialAllowedFast()) {
            try {
                scheduleAdCheck(screen);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Without tryUpgrade, a load time of 0 skips the check. With tryUpgrade, a load time of 0
     * makes the age the full epoch time, so the reload always happens. Anything older than one
     * hour is reloaded, provided interstitials are enabled.
     */
    public void reloadInterstitialIfExpired(boolean tryUpgrade) {

        if(interstitialLoadedAt > 0 || tryUpgrade) {
            long diff = System.currentTimeMillis() - interstitialLoadedAt;
            // check if expired
            if (diff > 1000 * 60 * 60) {
                System.out.println("AdvertHandler: Interstitial has expired, loading another");
                loadInterstitialIfEnabled();
                return;
            }
        }
    }

    /**
     * Recomputes the status. On denial it either opens the supporter screen (reviewMode 1) or
     * calls disablePromos(true), then tightens the limits to 2 and 1 and the cooldowns to 5 and 10
     * minutes. Otherwise it restores 5 and 2, 10 and 30 minutes, and calls disablePromos(false).
     * isChange makes loadAds bypass its once-only guards, and the ad_consenter property is updated
     * in either case.
     */
    @Override
    public void onCmpConsentChanged(boolean isChange) {

        int oldStatus = consentStatus;
        refreshCmpStatus();
        System.out.println("AdvertHandler: cmpConsentChanged: Old Status: " + oldStatus + " New Status:" + consentStatus);
        logAdStatus();

        if (consentStatus == 4) {

            if (reviewMode == 1) {
                BecomeSupporterScreen.getInstance().setRecovering(true);
                BecomeSupporterScreen.show(ScreenHolder.instance.getMainView());
            } else {
                if (Settings.adsEnabled) {
                    ScreenHolder.instance.getManager().disablePromos(true);
                }
            }

            requestLimitLong = 2;
            requestLimitShort = 1;
            interstitialCooldownMs = 1000 * 60 * 5;
            bannerCooldownMs = 1000 * 60 * 10;
        } else {
            BecomeSupporterScreen.getInstance().setRecovering(false);

            requestLimitLong = 5;
            requestLimitShort = 2;
            interstitialCooldownMs = 1000 * 60 * 10;
            bannerCooldownMs = 1000 * 60 * 30;

            ScreenHolder.instance.getManager().disablePromos(false);
        }

        if (isChange) {
            loadAds(true);

        }

        // Update event property
        AppHost.instance.getCache().setProperty("ad_consenter", canShowAds() ? "1" : "0");
    }

    /**
     * Subclass failures are printed and reported as not ready; isRewardedReady below calls the
     * subclass without this guard.
     */
    public boolean isAppOpenReady() {
        try {
            return isAppOpenAdReady();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public boolean isRewardedReady() {
        return isRewardedAdReady();
    }

    protected abstract boolean isRewardedAdReady();

    public boolean isInterstitialReady() {
        try {
            return isInterstitialAdReady();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public boolean isInitialised() {
        return initialised;
    }

    public int getAdVersion() {
        return 1;
    }

    public void onBannerLoaded() {
        bannerLoadedAt = System.currentTimeMillis();
        System.out.println("AdvertHandler: banner loaded at " + new Date(bannerLoadedAt));
    }

    /**
     * Marks the ad system ready and tries loadAds, which still waits for consent.
     */
    public void onAdSystemInitialised() {
        this.adSystemInitialised = true;
        System.out.println("AdvertHandler: Ad System is initialised");
        loadAds(false);
    }

    /**
     * The recorded load time drives the one-hour freshness and expiry checks in scheduleAdCheck
     * and reloadInterstitialIfExpired.
     */
    @Override
    public void onInterstitialLoaded() {
        interstitialLoadedAt = System.currentTimeMillis();
        System.out.println("AdvertHandler: Interstitial has loaded at " + new Date(interstitialLoadedAt));
    }

    public void recordBannerShow() {
        ++shownCount;
    }

    /**
     * Restarts every cooldown measured from lastAdShownAt, which covers app-open, interstitial and
     * banner pacing.
     */
    @Override
    public void recordAdShown() {
        lastAdShownAt = System.currentTimeMillis();
    }

    public void recordPauseTime() {
        pausedAt = System.currentTimeMillis();
    }

    /**
     * Does nothing until both readiness flags are set. With rewarded ads enabled, it loads the
     * next rewarded ad once. For non-supporters, it loads the interstitial if enabled, a rewarded
     * ad when rollAppOpenAdsFlag agrees, and the unit from getInterstitialAd. tryUpgrade repeats
     * these loads even if they were already requested.
     */
    public void loadAds(boolean tryUpgrade) {

        if(adSystemInitialised && consentObtained) {

            if(Settings.getAppSettings().rewardedEnabled) {

                if(!appOpenRequested || tryUpgrade) {
                    loadNextRewarded();
                    appOpenRequested = true;
                }
            }

            if(!isSupporter) {
                if(!interstitialRequested || tryUpgrade) {
                    loadInterstitialIfEnabled();

                    if(rollAppOpenAdsFlag()) {
                        loadRewardedAd();
                    }

                    // getInterstitialAd may return null, in which case only the other loads run.
                    AdUnit adUnit = getInterstitialAd();
                    if(adUnit != null) {
                        adUnit.loadAd();
                    }
                    interstitialRequested = true;
                }
            }
        }
    }

    /**
     * The -99 default marks an unset flag: the first call draws 0 or 1 and stores it, so a user
     * stays in the same group across launches. The group is published as an analytics property,
     * and the method also returns true whenever consent denies ads.
     */
    private boolean rollAppOpenAdsFlag() {
        String sKey = Settings.getAppSettings().useAaPrefix() ? "aa.shows_app_opens" : "shows_app_opens";
        int flag = prefs.getIntWithDefault(sKey, -99);

        if(flag == -99) {
            Random random = new Random();
            flag = random.nextInt(2);
            prefs.setInt(sKey, flag);
        }

        AppHost.instance.getCache().setProperty("shows_app_open_ads", (flag == 1) ? "1" : "0");

        boolean canShow = (flag == 1);
        System.out.println("AdvertHandler: User " + (canShow ? "can" : "cannot") + " show App Open ads");

        // Users who cannot be shown ads are treated as flagged
        return canShow || !canShowAds();
    }

    /**
     * Handles only the supporter product. States 3 and above make the user a supporter, turn ads
     * off and may write a new expiry 366 days ahead: always for 4 and 5, for 6 only when no expiry
     * is stored or the user was not yet a supporter, and for other states only when the user was
     * not yet a supporter, which also records a RESTORE_SUB transaction. Lower states revert to
     * ads unless this session already saw a purchase or restore.
     */
    @Override
    public void onSubscriptionState(String productId, int state, String s1, String s2, long txTime) {
        if (productId.equals(supporterProductId)) {

            if (state >= 3) {
                if (state == 4 || state == 5) {
                    // 366*24*60*60*1000L ms is 366 days; the L suffix keeps the product in long
                    // arithmetic so it does not overflow int.
                    prefs.setLong(PreferencesBase.getSettingsPrefix() + "fx_id", System.currentTimeMillis() + 366 * 24 * 60 * 60 * 1000L);
                    restored = true;
                } else {
                    if (state == 6) {
                        purchased = true;
                        if (prefs.getLong(PreferencesBase.settingsPrefix + "fx_id", 0) == 0 || !isSupporter) {
                            prefs.setLong(PreferencesBase.getSettingsPrefix() + "fx_id", System.currentTimeMillis() + 366 * 24 * 60 * 60 * 1000L);
                        }
                    } else {
                        restored = true;
                        if (!isSupporter) {
                            prefs.setLong(PreferencesBase.getSettingsPrefix() + "fx_id", System.currentTimeMillis() + 366 * 24 * 60 * 60 * 1000L);
                            PurchaseManager purMgr = PurchaseManager.getInstance();
                            if (purMgr != null) {
                                purMgr.recordTransaction("RESTORE_SUB", supporterProductId, s1, s2, txTime);
                            }
                        }
                    }
                }
                isSupporter = true;
                Settings.adsEnabled = false;
                ScreenHolder.instance.getManager().disablePromos(false);

            } else {
                // A purchase or restore seen in this session is not reverted
                if (purchased || restored) {
                    return;
                }

                // Only a real change from supporter clears the stored expiry, forces a reload of
                // ads and refreshes the layout; a user who was never a supporter just gets ads
                // enabled.
                boolean wasSupporter = isSupporter;
                isSupporter = false;
                Settings.adsEnabled = true;

                if (wasSupporter) {
                    prefs.setLong(PreferencesBase.getSettingsPrefix() + "fx_id", 0);
                    loadAds(true);
                    System.out.println("AdvertHandler: iap server causing a switching to advert mode");
                    ScreenHolder.instance.refreshLayout();
                }
            }
        }
    }

    @Override
    public void onPurchaseResult(String s, String s1, String s2, long l, int i, String s3) {
        // nothing
    }

    @Override
    public void onItemsUpdated(ArrayList arrayList, String s) {
        // nothing
    }

    public void showAppOpenAd() {
        if(Settings.adsEnabled) {
            try {
                showAppOpenAd_Native();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Gated by the interstitialsEnabled app setting rather than by Settings.adsEnabled; subclass
     * exceptions are printed and swallowed.
     */
    private void loadInterstitialIfEnabled() {
        if(Settings.getAppSettings().interstitialsEnabled) {
            try {
                loadInterstitialAd();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void showInterstitialAd() {
        if(Settings.adsEnabled) {
            try {
                showInterstitialAdFor(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * When checkBannerLimits reports a reached threshold, schedules an ad check for the main view
     * through the host config and restarts the banner count at 0.
     */
    public void maybeShowBanner(int normalLimit, int shortLimit, int smallLimit) {
        if (checkBannerLimits(normalLimit, shortLimit, smallLimit)) {
            AppHost.instance.getConfig().scheduleAdCheck(ScreenHolder.instance.getMainView());
            shownCount = 0;
        }
    }

    /**
     * Thresholds are halved when consent denies ads, with regular and short1 rounding up and
     * short2 rounding down: 5, 3, 3 become 3, 2, 1, and a short2 of 1 becomes 0, which passes at
     * once. Small phones use only short2. Other devices pass when the interstitial cooldown has
     * passed and regular is reached, when short1 is reached, or when the banner cooldown has
     * passed.
     */
    private boolean checkBannerLimits(int regular, int short1, int short2) {

        DeviceInfo deviceInfo = AppHost.instance.getDisplay();

        if (!canShowAds()) {
            regular = (regular + 1) / 2;
            short1 = (short1 + 1) / 2;
            short2 = short2 / 2;
        }

        if (deviceInfo.screenSize == DeviceInfo.ScreenSize.SMALL_PHONE) {
            if (shownCount >= short2) {
                return true;
            }

            return false;
        }

        // Time since any ad, measured from the same timestamp the interstitial and app-open pacing
        // use.
        long elapsed = System.currentTimeMillis() - lastAdShownAt;
        boolean timeExpired = elapsed >= interstitialCooldownMs;
        boolean checkRegular = shownCount >= regular;
        if (timeExpired && checkRegular) {
            return true;
        }
        if (shownCount >= short1 || elapsed >= bannerCooldownMs) {
            return true;
        }

        return false;
    }

    public void resetBannerIfAllowed() {
        if(Settings.adsEnabled) {
            try {
                resetBanner();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void reloadBannerIfAllowed() {
        if(Settings.adsEnabled) {
            try {
                reloadBanner();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void showBannerIfAllowed() {
        if(Settings.adsEnabled) {
            try {
                showBannerAdFor(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Gated only by the enabled flag, not by Settings.adsEnabled; exceptions are printed and
     * swallowed.
     */
    public void loadBannerIfEnabled() {
        try {
            if (enabled) {
                loadBannerAd();
            }
        } catch (Exception  ex) {
            ex.printStackTrace();
        }
    }

    public String getSupporterProductId() {
        return supporterProductId;
    }

    /**
     * Reports false when the subclass throws.
     */
    public boolean tryShowAd(BaseScreen screen, String placement, int requestType) {

        try {
            return tryShowRewarded(screen, placement, requestType);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void onEvent(String name) {

        try {
            logMessage(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run before any method that reads prefs. With ads enabled, it picks the supporter
     * product, derives supporter status from the stored expiry, registers for subscription
     * updates, computes consent and limits, prepares ads, and finally sets Settings.adsEnabled to
     * the inverse of supporter status. With ads off, it only loads prefs and sets consent status 2
     * and mode 2. Both paths start the fallback task.
     */
    public void initialise() {
        if (Settings.adsEnabled) {

            AppSettings appSettings = Settings.getAppSettings();

            // Outside Android, app ID 33 uses one of two fixed product IDs chosen by variant 27;
            // every other case builds the ID from the game ID.
            if (AppHost.instance.getPlatform() != Platform.ANDROID && appSettings.appId == 33) {
                if (appSettings.variant == 27) {
                    supporterProductId = "com.example.arrowcrossword.supporter";
                } else {
                    supporterProductId = "com.example.wordgames.supporter";
                }
            } else {
                supporterProductId = "com.example." + Settings.getAppSettings().gameId + ".supporter";
            }

            prefs = PrefsManager.getInstance().getDefaultPrefs();
            String prefix = appSettings.useAaPrefix() ? "aa." : "";
            // Supporter expiry time
            long expiry = prefs.getLong(prefix + "fx_id", 0);
            long now = System.currentTimeMillis();

            // An expiry of 0 means none is stored and leaves isSupporter false; otherwise the user
            // is a supporter only while now is before the expiry.
            if (expiry > 0) {
                isSupporter = now < expiry;
            }

            billingHandler = AppHost.instance.getPurchaseManager();
            billingHandler.addSubscription(supporterProductId);
            billingHandler.addListener(this);

            if (isSupporter) {
                billingHandler.isSupported();
            }

            // Stamping the start time makes cooldown checks such as canShowAppOpenAd and
            // checkBannerLimits count from launch.
            lastAdShownAt = System.currentTimeMillis();

            // Needs prefs, assigned above, because the consent strings are read from it.
            refreshCmpStatus();

            // Small phones and denied consent both start with the tighter limits of 1 and 2.
            if (AppHost.instance.getDisplay().screenSize == DeviceInfo.ScreenSize.SMALL_PHONE || getConsentStatus() == 4) {
                requestLimitShort = 1;
                requestLimitLong = 2;
            }

            if (AppHost.instance.getPlatform() != Platform.IOS) {
                interstitialMode = 2;
            }

            // Supporters skip ad preparation unless rewarded ads are enabled. If the rewarded ad
            // is not ready after preparation, the status is set to 2 instead of showing a banner.
            if(!isSupporter || appSettings.rewardedEnabled) {

                prepareAdsForPlay();
                if(isRewardedReady()) {
                    showBannerIfAllowed();

                    // Delay is 10000 on Android and 1000 elsewhere. The delayed banner load is
                    // scheduled only when consent is denied and onConsentObtained saved a check
                    // time earlier.
                    int delay = AppHost.instance.getPlatform() == Platform.ANDROID ? 10000 : 1000;

                    if (getConsentStatus() == 4 && getLastCheckTime() != 0) {
                        AppHost.instance.startTimer(new AdTask() {
                            @Override
                            public void execute() {
                                loadBannerIfEnabled();
                            }
                        }, delay, true);
                    }
                }
                else {
                    consentStatus = 2;
                }
            }

            // Supporters end with ads disabled whichever branch ran above.
            Settings.adsEnabled = (!isSupporter);

        } else {
            // When Settings.adsEnabled == false
            prefs = PrefsManager.getInstance().getDefaultPrefs();
            consentStatus = 2;
            interstitialMode = 2;
        }

        // Repeating fallback with period 3*60*1000. It cancels itself once both readiness flags
        // are set; otherwise, when pollState returns true, it forces both flags and loads ads with
        // tryUpgrade. The null check stops runs that arrive after cancellation.
        timeoutTask = AppHost.instance.scheduleRepeating(new AdTask() {
            @Override
            public void execute() {
                if (timeoutTask == null) {
                    return;
                }
                if (isAdSystemReady()) {
                    timeoutTask.cancel();
                    timeoutTask = null;
                    return;
                }

                if (AppHost.instance.pollState()) {
                    System.out.println("WARNING RARE CASE: Ad system not initialised, doing it now");
                    timeoutTask.cancel();
                    timeoutTask = null;
                    adSystemInitialised = true;
                    consentObtained = true;
                    loadAds(true);
                }
            }
        }, 3*60*1000, true);
    }

    /**
     * On the Swing platform the status comes straight from the stored cmp_consent_status,
     * defaulting to 4 (denied); elsewhere it is computed from the stored consent strings and may
     * then be raised to 2.
     */
    public void refreshCmpStatus() {
        if(AppHost.instance.getPlatform() == Platform.SWING) {
            consentStatus = prefs.getIntWithDefault("cmp_consent_status", 4);
        }
        else {
            updateConsentStatus();
            if(canShowAds()) {
                // Check if implicit consent can be obtained
                checkLegitimateConsent();
            }
        }
    }

    /**
     * Status is 1 when no consent string is stored. Otherwise it is 3 when purpose 1 is consented
     * with vendor 755 and each of purposes 2, 7, 9 and 10 has consent or legitimate interest, else
     * 4. Example: purposes "1000000000" with no legitimate-interest bits gives 4 because purpose 2
     * fails.
     */
    private void updateConsentStatus() {
        String s1 = prefs.getString("IABTCF_PurposeConsents", "ACME");
        String s2 = prefs.getString("IABTCF_VendorConsents", "");
        String s3 = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String s4 = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        if (s1.equals("ACME")) {
            consentStatus = 1;
        } else {
            boolean googleIsOK = hasBitSet(s2, 755);
            boolean googleLegIsOK = hasBitSet(s3, 755);

            List<Integer> necPurposes = new ArrayList<>();
            necPurposes.add(1);

            List<Integer> legPurposes = new ArrayList<>();
            legPurposes.add(2);
            legPurposes.add(7);
            legPurposes.add(9);
            legPurposes.add(10);

            consentStatus = (hasConsentFor(necPurposes, s1, googleIsOK) && hasConsentOrInterest(legPurposes, s1, s4, googleIsOK, googleLegIsOK))
                    ? 3 : 4;
        }
    }

    protected abstract void loadInterstitialFor(BaseScreen screen, boolean tryNow);


    protected abstract void loadInterstitialAd();
    protected abstract void loadBannerAd();
    protected abstract void loadNextRewarded();
    protected abstract void loadRewardedAd();
    protected abstract void prepareAdsForPlay();
    protected abstract void showInterstitialAdFor(AdListener2 listener);
    protected abstract void showBannerAdFor(AdListener2 listener);
    protected abstract void showAppOpenAd_Native();
    protected abstract void persistAdState();
    protected abstract void reloadBanner();
    protected abstract void resetBanner();
    protected abstract boolean isInterstitialAdReady();
    protected abstract boolean isAppOpenAdReady();

    /**
     * Also consulted by handleBack and by both interstitial checks, where a showing ad lets the
     * request through.
     */
    protected abstract boolean isAdShowing();

    /** BACK belongs to the ads while one of their ads is showing; otherwise it goes on. */
    public boolean handleBack() {
        return isAdShowing();
    }
    public abstract void onAdsStarted();


    public abstract AdUnit getInterstitialAd();
    public abstract AdUnit createBannerAd(AdRequest request);


    protected abstract void showRewardedVideoAd(ValueListener listener);
    protected abstract void showRewardedInterstitialAd(ValueListener listener);
    protected abstract boolean tryShowRewarded(BaseScreen screen, String placement, int requestType);

    public abstract void disposeAds();
    protected abstract void logMessage(String name);

    /**
     * Logs a rewarded_video event with the placement string before showing; exceptions from either
     * call are printed and swallowed. showRewardedInterstitial logs under the same event name.
     */
    public void showRewardedVideo(ValueListener listener, String s) {

        try {
            AppHost.instance.getCache().logEvent("rewarded_video", s);
            showRewardedVideoAd(listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showRewardedInterstitial(ValueListener listener, String s) {

        try {
            AppHost.instance.getCache().logEvent("rewarded_video", s);
            showRewardedInterstitialAd(listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared by canShowAppOpenAd and scheduleAdCheck; rollAppOpenAdsFlag creates its own instance.
     */
    private Random random = new Random();
}
