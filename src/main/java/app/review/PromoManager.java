/*
 * Builds the promotion prompts once, in the constructor, from the platform, stored preferences,
 * purchase state and Settings.promoEnabled. tryShowPromo is throttled by promoIntervalMs and picks
 * one due prompt by a rotating index stored in prefs. It shows that prompt as a card, as the
 * supporter screen or as a dialog. Answers from the dialog return through onChoice, which accepts,
 * dismisses or postpones the current prompt. The inner AdTask classes are the actions handed to
 * each ReminderPrompt.
 */
package app.review;

import app.advert.Action;
import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.Platform;
import app.advert.StringIds;
import app.config.AppSettings;
import app.core.AssetCache;
import app.config.CharTypes;
import app.config.LoginProvider;
import app.settings.Settings;
import app.settings.UrlBuilder;
import app.popup.DialogCallback;
import app.popup.PromoCard;
import app.popup.PromoChoice;
import app.screen.MainMenuScreen;
import app.screen.ScreenHolder;
import app.settings.PreferencesBase;
import app.settings.PrefsManager;
import app.settings.ReminderPrompt;
import app.settings.SettingsValue;
import app.settings.SettingsStore;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds the promotion prompts once and shows at most one per tryShowPromo call, rotating through
 * the prompts that are due. Generic prompts report their answer back through onChoice.
 */
public class PromoManager implements DialogCallback {

    /**
     * 86400000 ms is 24 hours. This is the minimum gap between two promos, unless alwaysPromote is
     * set.
     */
    public static int promoIntervalMs = 86400000;
    
    /**
     * Holds ReminderPrompt objects. Their order here decides the order of rotation among due
     * prompts.
     */
    private ArrayList promos = new ArrayList();
    /**
     * Read from prefs, and also set by disablePromos. When true, it skips the interval throttle,
     * every shouldShow gate and every isDue check.
     */
    private boolean alwaysPromote;
    private ReminderPrompt currentPromo;
    private SettingsStore prefs = PrefsManager.getInstance().getDefaultPrefs();
    /**
     * Stored as last_promote_time. The value 0 means no promo has ever been shown, which allows
     * the word games prompt to be shown early.
     */
    private long lastPromoTime;
    private ReminderPrompt ratePromo;
    private ReminderPrompt sharePromo;
    private ReminderPrompt removeAdsPromo;
    private ReminderPrompt bitmapPromo;
    /**
     * Written by showCurrentPromo and read by FollowUrlAction. The link therefore follows the
     * store choice made when the card was opened.
     */
    private boolean useAlternateStore;
    private ReminderPrompt wordGamesPromo;
    private ReminderPrompt productsPromo;
    private ReminderPrompt supporterPromo;

    /**
     * On the web platform the constructor returns here, leaving promos empty, so every later
     * tryShowPromo call returns false.
     */
    public PromoManager() {
        Platform platform = AppHost.instance.getPlatform();
        if (platform == Platform.WEB)
            return;
        
        String prefix = PreferencesBase.getSettingsPrefix();
        alwaysPromote = this.prefs.getBoolean(prefix + "always_promote", false);
        boolean hasRemoveAds = AssetCache.getInstance().isAdsDisabled();
        // remember the last promo time so we don't spam the user
        this.lastPromoTime = this.prefs.getLong(prefix + "last_promote_time", 0L);

        // offer to download the word games
        wordGamesPromo = new ReminderPrompt("download_word_games", "promote",
                "word_games_promo", 0, 0, new FollowUrlAction(), prefs);
        // The word games prompt is always created past this point, but it is listed here only for
        // these users. tryShowPromo may add it later.
        if (alwaysPromote || !hasRemoveAds && !Settings.getAppSettings().isPaid() && Settings.getAppSettings().variant != 1) {
            promos.add(wordGamesPromo);
        }
        if (alwaysPromote || ReminderPrompt.shouldShow("", prefs)) {
            // offer to rate the app
            ratePromo = new ReminderPrompt("Rate", "promote", "rate_app", StringIds.RATE_TITLE, 0, new RateAppAction(), prefs);
            promos.add(ratePromo);
        }
        if (Settings.promoEnabled) {
            if (alwaysPromote || ReminderPrompt.shouldShow("remove_ads", prefs)) {
                removeAdsPromo = new ReminderPrompt("remove_ads", "promote", "remove_ads",
                        StringIds.REMOVE_ADS_TITLE, 0, new BuySupporterAction(), prefs);
                promos.add(removeAdsPromo);
            }
            // Listed only when the variant supports bitmap backgrounds and the stored background
            // is not already a .jpg file.
            if (CharTypes.supportsBitmap(Settings.getAppSettings().variant) && (alwaysPromote || ReminderPrompt.shouldShow("try_bitmap_background", prefs))) {
                // bitmap backgrounds available, but not in use
                String bg = this.prefs.getString("preferences.gridBackgroundColor", "");
                if (!bg.endsWith(".jpg")) {
                    bitmapPromo = new ReminderPrompt("try_bitmap_background", "promote", "try_bitmap_background", StringIds.BITMAP_TITLE, StringIds.BITMAP_BODY,
                            new ShowRecoveryAction(), prefs);
                    promos.add(bitmapPromo);
                }
            }
            if (alwaysPromote || ReminderPrompt.shouldShow("Share", prefs)) {
                // offer to share the app 
                sharePromo = 
                    new ReminderPrompt("Share", "promote", "share", StringIds.SHARE_TITLE, 0, new ShareAction(), prefs);
                promos.add(sharePromo);
            }
            // offer to support the app
            supporterPromo = new ReminderPrompt("become_supporter", "promote", "become_supporter", 
                        StringIds.SUPPORTER_PROMO_TITLE, 0, new BuySupporterAction(), prefs);
            if (alwaysPromote || ReminderPrompt.shouldShow("become_supporter", prefs)) {    
                promos.add(supporterPromo);
            }
        } else {
            if (alwaysPromote || ReminderPrompt.shouldShow("Share", prefs)) {
                // offer to share the app 
                sharePromo = 
                    new ReminderPrompt("Share", "promote", "share", StringIds.SHARE_TITLE, 0, new ShareAction(), prefs);
                promos.add(sharePromo);
            }
        }
        // show a link to the products panel
        if (Settings.getAppSettings().variant != 33) {
            if (alwaysPromote || ReminderPrompt.shouldShow("Products", prefs)) {
                productsPromo = new ReminderPrompt("Products", "promote", "show_products", StringIds.PRODUCTS_TITLE, 0, 
                        new ShowProductsAction(), prefs);
                promos.add(productsPromo);
            }
        }
        
        // For non-premium users with promos enabled, this sets alwaysPromote and removes five
        // prompts, so only the word games and supporter prompts stay listed. For those users,
        // every call to tryShowPromo also skips the interval.
        if (!Settings.getAppSettings().isPremium() && Settings.promoEnabled) {
            disablePromos(true);
        }
    }

    private void removePromo(ReminderPrompt promo) {
        // The optional prompts stay null when their gate failed, so only prompts that were created
        // are removed.
        if (promo != null)
            promos.remove(promo);
    }

    private void showCurrentPromo() {
        String title, body;
        // The word games prompt opens its own card, and the supporter prompt for non-premium users
        // opens the supporter screen. Every other prompt uses the three-button dialog, whose
        // answer arrives in onChoice.
        if (currentPromo.getBody() == "word_games_promo") {
            Platform platform = AppHost.instance.getPlatform();
            // The alternate store is used off Android when an account preference exists. The
            // choice is kept for FollowUrlAction.
            useAlternateStore = (platform != Platform.ANDROID && Settings.getPreference(Settings.accountKey) != null);
            PromoCard card = new PromoCard(ScreenHolder.instance.getMainView(), useAlternateStore, this, true);
            if (!Settings.getAppSettings().isPremium())
                card.setExpanded(true); // start expanded for free users
            ScreenHolder.instance.showCenteredPopup(card);
        } else if (currentPromo.getBody() == "become_supporter" && Settings.getAppSettings().isPremium() == false) {
            BecomeSupporterScreen.show(ScreenHolder.instance.getMainView());
        } else {
            body = currentPromo.getMessage();
            title = AppHost.instance.getString(StringIds.PROMO_TITLE);
            String no = AppHost.instance.getString(StringIds.PROMO_NEGATIVE);
            String maybe = AppHost.instance.getString(StringIds.PROMO_POSITIVE);
            // Passing this as the callback makes the user's answer arrive in onChoice for the
            // current prompt.
            ScreenHolder.instance.showDialog(body, null, title, maybe, no, false,this);
        }
    }
    
    @Override
    public void onChoice(PromoChoice result) {
        // YES and NO record the answer in prefs and drop the prompt from the in-memory list. THIRD
        // only postpones it, so the prompt stays listed and can come due again.
        switch (result) {
        case YES:
            this.currentPromo.accept(this.prefs);
            this.promos.remove(this.currentPromo);
            break;
        case NO:
            this.currentPromo.dismiss(this.prefs);
            this.promos.remove(this.currentPromo);
            break;
        case THIRD:
            this.currentPromo.postpone(this.prefs);
            // just move on to the next one
            if (Settings.getAppSettings().isPremium()) {
                // start over from the top of the list
                this.prefs.setInt(PreferencesBase.settingsPrefix + "next_promo_to_show", 0);
            }
            break;
        }
        
    }

    /**
     * Passing false only clears the flag. Prompts removed by an earlier call with true are not
     * added back, and the word games and supporter prompts are never removed here.
     */
    public void disablePromos(boolean value) {
        this.alwaysPromote = value;
        if (value) {
            removePromo(this.ratePromo);
            removePromo(this.sharePromo);
            removePromo(this.bitmapPromo);
            removePromo(this.removeAdsPromo);
            removePromo(this.productsPromo);
        }
    }

    public boolean tryShowPromo(boolean showAll) {
        if (!alwaysPromote && System.currentTimeMillis() - lastPromoTime < promoIntervalMs)
            return false;
        // If promos were turned off after construction, the supporter and remove-ads prompts are
        // dropped here, on every call.
        if (Settings.promoEnabled == false) {
            this.promos.remove(this.supporterPromo);
            this.promos.remove(this.removeAdsPromo);
        } else {
            // For non-premium users, these two prompts are added back on each call, even after
            // onChoice removed them.
            if (!Settings.getAppSettings().isPremium()) {
                if (Settings.getAppSettings().variant != 33) {
                    if (this.wordGamesPromo != null && !this.promos.contains(this.wordGamesPromo))
                        this.promos.add(this.wordGamesPromo); // show the word games promo
                }
                if (this.supporterPromo != null && !this.promos.contains(this.supporterPromo)) {
                    this.promos.add(this.supporterPromo);
                }
            }
        }
        ArrayList due = new ArrayList();
        for (Iterator i = promos.iterator(); i.hasNext();) {
            ReminderPrompt r = (ReminderPrompt) i.next();
            // This case applies only before anything has been shown: lastPromoTime is set below,
            // before the prompt is displayed.
            if (r.getBody() == "word_games_promo" && lastPromoTime == 0 && showAll)
                due.add(r); // word games promo on the very first showing, only if showAll
            else if (alwaysPromote || r.isDue(prefs))
                due.add(r);
        }
        if (due.size() == 0)
            return false;
        // The index points into the list of due prompts, which can change between calls. Example:
        // 3 due prompts and a stored index of 5 resets to 0, shows due[0] and stores 1. If only
        // one prompt is due next time, index 1 resets to 0 again.
        int next = this.prefs.getIntWithDefault(PreferencesBase.settingsPrefix + "next_promo_to_show", 0);
        if (next >= due.size()) // got to the end
            next = 0;
        this.currentPromo = (ReminderPrompt) due.get(next);
        // The time and the next index are saved before the prompt is shown. A promo that is closed
        // without an answer still counts toward the throttle and the rotation.
        this.lastPromoTime = System.currentTimeMillis();
        this.prefs.setLong(PreferencesBase.settingsPrefix + "last_promote_time", lastPromoTime);
        this.prefs.setInt(PreferencesBase.settingsPrefix + "next_promo_to_show", next + 1);
        // When in-app rating is unavailable, the store page opens directly with no dialog.
        // onChoice never runs, so the rate prompt stays listed.
        if (this.currentPromo.getBody() == "rate_app" && !AppHost.instance.canRate()) {
            // if we can't select the rating, then show them the store page
            AppHost.instance.performAction(ScreenHolder.instance.getActivity(), Action.RATE_APP, null);
        } else {
            showCurrentPromo();
        }
        return true;
    }

    /**
     * Runs the platform's rate action directly. This is used as the action of the rate prompt.
     */
    public class RateAppAction implements AdTask {
        @Override
        public void execute() {
            AppHost.instance.performAction(ScreenHolder.instance.getActivity(), Action.RATE_APP, null);
        }
    }

    public class FollowUrlAction implements AdTask {
        @Override
        public void execute() {
            // Chooses which app settings supply the store link from useAlternateStore. When no
            // link exists, nothing is opened.
            AppSettings appSettings = Settings.getAppSettings(useAlternateStore ? 27 : 33);
            LoginProvider src = Settings.loginProvider;
            String url = appSettings.getStoreLink(src, true);
            if (url != null) {
                url = UrlBuilder.build(src, false, url, appSettings.id);
                System.out.println("Following URL: " + url);
                String[] args = new String[] { url };
                AppHost.instance.performAction(ScreenHolder.instance.getActivity(), Action.FOLLOW_URL, args);
            }
        }

    }

    public class ShowRecoveryAction implements AdTask {

        @Override
        public void execute() {
            MainMenuScreen mainMenu;
            // Uses the main view when it is a MainMenuScreen, and otherwise falls back to the game
            // view.
            if (ScreenHolder.instance.getMainView() instanceof MainMenuScreen)
                mainMenu = (MainMenuScreen) ScreenHolder.instance.getMainView();
            else
                mainMenu = ScreenHolder.instance.getGameView();
            
            SettingsValue backgroundSetting = mainMenu.createPageTransition();
            // If no background setting is returned, no settings list opens.
            if (backgroundSetting != null) {
                SettingsListView2.open(backgroundSetting, mainMenu);
            }
        }
    }

    public class ShareAction implements AdTask {

        @Override
        public void execute() {
            AppHost.instance.performAction(ScreenHolder.instance.getActivity(), Action.SHARE_SCREEN, null);
        }
    }

    public class BuySupporterAction implements AdTask {
        @Override
        public void execute() {
            BecomeSupporterScreen.show(ScreenHolder.instance.getMainView());
        }
    }

    public class ShowProductsAction implements AdTask {
        @Override
        public void execute() {
            // The menu is built with the current main view as its parent before it replaces that
            // view.
            ReviewMenu settings = new ReviewMenu("WelteviaMenu", ScreenHolder.instance.getMainView());
            settings.buildContent();
            ScreenHolder.instance.setMainView(settings);
        }
    }

}
