/*
 * Shows one shared popup that offers either a pack reward or bonus coins, picked at random each
 * time showOffer passes its gates. A cooldown time is kept through the game screen's DoId value.
 * The constructor sets it one hour ahead when it is unset, and any selection sets it ten days
 * ahead. On the first button, a pack offer opens a pack at once. A bonus offer plays a rewarded
 * video with this dialog as listener, and onValueChanged later credits the coins. Fields set by
 * showOffer and the prepare methods are read by these later callbacks.
 */
package app.popup;

import app.advert.AppHost;
import app.advert.StringIds;
import app.advert.ValueListener;
import app.book.CurrencyWallet;
import app.book.ItemProgress;
import app.book.TierManager;
import app.core.Debug;
import app.settings.Settings;
import app.hangman.ui.Component;
import app.review.CurrencyBuy;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.settings.GameSettings;

import java.util.Random;

public class VideoAdDialog extends ChoicePopup implements ChoicePopup.SelectionListener, ValueListener {

    /**
     * It is created on the first getInstance call. Later calls return it and do not use their
     * parent argument.
     */
    private static VideoAdDialog instance;
    private static boolean ignoreCooldown;

    private BaseScreen adRequest;        // screen passed on when opening a pack
    private ItemProgress placement;      // passed along with the earned coins

    /**
     * 1 marks a pack offer and 2 a bonus-coin offer. onItemSelected branches on this value.
     */
    private int offerType;               // pack / coin bonus
    private int primaryReward;           // reward type for pack
    private int offerTier;               // selected tier
    private int bonusCoins;              // granted amount
    private Random random;               // offer randomizer

    private CurrencyWallet rewardService;  // reward handler
    private GameSettings cooldownStore;     // cooldown persistence

    // --- private constructor (singleton) ---
    private VideoAdDialog(Component parent) {
        super(parent, 2, true, true, null);
        setListener(this);

        rewardService = CurrencyWallet.getInstance();
        random = new Random();

        setItemLevel(1, StringIds.videoAdButton);
        setItemsText("shop/video_ad.png");

        // The game screen must implement GameSettings, or the cast throws. A stored 0 counts as
        // unset and is replaced by a time one hour ahead (3600000 ms).
        cooldownStore = (GameSettings) ScreenHolder.instance.getGameScreen();
        if (cooldownStore.getDoId() == 0L) { // unset -> schedule first offer
            cooldownStore.setDoId(System.currentTimeMillis() + 3600000L);
        }

        setDismissOnTouch(true);
    }

    // --- singleton access ---
    public static VideoAdDialog getInstance(Component parent) {
        if (instance == null) instance = new VideoAdDialog(parent);
        return instance;
    }

    // --- random tier picker ---
    private int pickOfferTier() {
        // r runs from 0 to 9: 0 to 6 give tier 0, 7 and 8 give tier 1, and 9 gives tier 2.
        int r = random.nextInt(10);
        if (r < 7) return 0;   // 70%
        if (r < 9) return 1;   // 20%
        return 2;              // 10%
    }

    // --- set up pack reward offer ---
    private void prepareCoinOffer() {
        offerType = 1;
        // Reward type and tier are drawn separately. The type indexes labelIds and levelCosts, so
        // both arrays need at least three entries.
        primaryReward = pickOfferTier();
        offerTier = pickOfferTier();

        String rewardName = AppHost.instance.getString(CurrencyBuy.labelIds[primaryReward]);
        int rewardCount = rewardService.getItemCount(primaryReward, offerTier);

        String msg = AppHost.instance.getString(StringIds.coinOfferMessage);
        String formatted;
        // For az and hi the cost is passed first and the name last, so those templates must expect
        // that order.
        if (Settings.language.equals("az") || Settings.language.equals("hi")) {
            formatted = String.format(msg, CurrencyBuy.levelCosts[primaryReward], rewardCount, rewardName);
        } else {
            formatted = String.format(msg, rewardName, rewardCount, CurrencyBuy.levelCosts[primaryReward]);
        }

        setText(formatted);
        setItemLabel(0, rewardCount + " " + AppHost.instance.getString(StringIds.coinsLabel));
    }

    // --- set up bonus coin offer ---
    private void prepareBonusOffer() {
        offerType = 2;
        offerTier = pickOfferTier();

        float multiplier;
        if (offerTier == 0) multiplier = 1.5f;
        else if (offerTier == 1) multiplier = 2f;
        else multiplier = 3f;

        int base = Settings.getAppSettings().coinRate;
        // With coinRate 10, tier 0 gives 15, tier 1 gives 20 and tier 2 gives 30. coinRate 5 at
        // tier 0 gives 7.5, which rounds to 8.
        bonusCoins = Math.round(base * multiplier);

        String msg = AppHost.instance.getString(StringIds.bonusOfferMessage);
        setText(String.format(msg, bonusCoins, base));
        setItemLabel(0, "+" + bonusCoins + " " + AppHost.instance.getString(StringIds.coinsLabel) + "(|IM|)");
    }

    // --- handle UI selection ---
    @Override
    public void onItemSelected(int index) {
        // Any selection closes the popup and moves the next offer ten days out (864000000 ms).
        // Only index 0 grants anything.
        ScreenHolder.instance.dismissPopup(this);
        cooldownStore.setDoId(System.currentTimeMillis() + 864000000L); // +10 days

        if (index == 0) { // first button
            if (offerType == 1) { // pack reward
                rewardService.setItemLevel(primaryReward, offerTier);
                rewardService.openPack(adRequest);
            } else if (offerType == 2) { // bonus coins
                String event = (offerTier == 0) ? "offer_of_day_0" :
                        (offerTier == 1) ? "offer_of_day_1" : "offer_of_day_2";
                // If an ad can play or the app is ad-free, a rewarded video runs with this dialog
                // as listener, which leads to onValueChanged. Otherwise a no-ads list is shown,
                // and its selection opens a pack from the main view.
                if (AppHost.instance.getConfig().isRewardedReady() || AppHost.instance.getConfig().isAdFree()) {
                    AppHost.instance.getConfig().showRewardedVideo(this, event);
                } else if (!AppHost.instance.getConfig().isRewardedReady()) {
                    ScreenHolder.instance.showOptionsList(StringIds.noAdsMessage, new ChoicePopup.SelectionListener() {
                        @Override
                        public void onItemSelected(int n) {
                            CurrencyWallet.getInstance().openPack(ScreenHolder.instance.getMainView());
                        }
                    });
                }
            }
        }
    }

    // --- callback after ad completes ---
    @Override
    public void onValueChanged(boolean success) {
        if (!success) return;
        // Only a successful ad pays. The last bonusCoins value passes through
        // TierManager.scaleByTier and is credited with the placement stored by showOffer.
        int coins = TierManager.scaleByTier(bonusCoins, 105);
        rewardService.earn(coins, true, "WATCH_AD", null, true, placement);
    }

    // --- trigger new offer ---
    public void showOffer(BaseScreen req, ItemProgress ev) {
        // No offer is shown at level 33, while another popup is open, when Debug.enabled is set,
        // or before the stored time unless ignoreCooldown is set.
        if (Settings.getAppSettings().levelId == 33
                || ScreenHolder.instance.getPopup() != null
                || Debug.enabled
                || (System.currentTimeMillis() < cooldownStore.getDoId() && !ignoreCooldown)) {
            return;
        }

        this.adRequest = req;
        this.placement = ev;
        setBadgeText(AppHost.instance.getString(StringIds.videoAdTitle));

        // The bonus offer and the pack offer each have even odds.
        if (random.nextInt(2) == 0) {
            prepareBonusOffer();
        } else {
            prepareCoinOffer();
        }
        ScreenHolder.instance.showCenteredPopup(this);
    }
}
