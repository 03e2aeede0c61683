/*
 * Decides how the selected pack is unlocked: with coins, with a rewarded video, or after
 * downloading it first. onPackSelected opens the primary menu when the pack is affordable,
 * otherwise a coin warning or the secondary menu, and the handlers of both menus call unlockPack,
 * startDownload or host actions. unlockPack unlocks an available pack at once; otherwise it
 * downloads the pack with a mode that PackDownloadListener reads back at 100% to finish the same
 * unlock. createMenus must run before onPackSelected or updateMessage, because both menus are null
 * until then. The pack being handled comes from the navigator.
 */
package app.review;

import app.advert.AppHost;
import app.advert.StringIds;
import app.advert.ValueListener;
import app.book.CurrencyWallet;
import app.book.Database;
import app.book.PurchaseManager;
import app.popup.ChoicePopup;
import app.popup.CoinsDialog;
import app.popup.ConfirmCallback;
import app.popup.DialogCallback;
import app.popup.PromoChoice;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.settings.Settings;
import app.bonus.Bonus;

/** Common flow for selecting a pack package and deciding how to unlock it. */
public class PackScreen implements ConfirmCallback, ValueListener  {
    protected BaseGameView host;
    private BaseScreen parent;
    protected ChoicePopup primaryMenu;
    protected ChoicePopup secondaryMenu;
    private Database gateway;

    /**
     * Supplies the current pack and performs the consume, unlock, refresh and back actions.
     */
    private PackNavigator navigator;
    /**
     * Purchase source handed to PurchaseManager on every unlock.
     */
    private String source;

    /**
     * @param host      current page.
     * @param gateway   database.
     * @param parent    parent screen.
     * @param navigator supplier of the current pack and navigation actions.
     * @param source    purchase source passed on unlock.
     */
    public PackScreen(BaseGameView host, Database gateway, BaseScreen parent,
                      PackNavigator navigator, String source) {
        this.host = host;
        this.gateway = gateway;
        this.parent = parent;
        this.navigator = navigator;
        this.source = source;
    }

    private void reportPack(Bonus item) {
        int id = item.getId();
        // The current profile is passed twice and the pack id as both range values.
        gateway.insertRecord(Settings.getAppSettings().profile, Settings.getAppSettings().profile, null, id, id, 0);
    }

    private void confirmReport(final Bonus item) {
        ScreenHolder.instance.showListPopup(StringIds.reportPrompt, new DialogCallback() {
            @Override
            public void onChoice(PromoChoice promoChoice) {
                // Only YES reports the pack and returns to the host view; other choices do
                // nothing.
                if (promoChoice == PromoChoice.YES) {
                    PackScreen.this.reportPack(item);
                    ScreenHolder.instance.setMainView(PackScreen.this.host);
                }
            }
        });
    }

    @Override
    public void onValueChanged(boolean granted) {
        // Rewarded video callback: when the reward is not granted, nothing changes.
        if (!granted) {
            return;
        }
        CurrencyWallet instance = CurrencyWallet.getInstance();
        // The host's max ad reward is credited first, then the pack is unlocked with fromCoin set
        // to true.
        instance.earn(this.host.getMaxAdReward(), true, "WATCH_AD", null, true, this.host
                .getGame());
        unlockPack(true);
    }

    @Override
    public void onConfirmed() {
        // Runs once the coin warning is confirmed: the pack is consumed and the secondary menu
        // shown.
        Bonus currentPack = this.navigator.getCurrentPack();
        this.navigator.consumePack(currentPack);
        ScreenHolder.instance.showCenteredPopup(this.secondaryMenu);
    }

    public void unlockPack(boolean fromCoin) {
        Bonus currentPack = this.navigator.getCurrentPack();
        // An unavailable pack is downloaded first with mode 3 for a coin unlock or mode 2
        // otherwise; PackDownloadListener maps these back to applyUnlock with the same flag.
        if (currentPack.isAvailable()) {
            applyUnlock(currentPack, fromCoin);
        } else {
            startDownload(currentPack, fromCoin ? 3 : 2);
        }
    }

    protected void applyUnlock(Bonus item, boolean fromCoin) {
        PurchaseManager.getInstance().purchasePack(item, fromCoin, this.source);
        this.navigator.markUnlocked(item, fromCoin);
        this.navigator.commitChanges();
        // Packs with more than one game ask before reporting; a single-game pack is reported
        // without asking, and only when the parent screen is the main view.
        if (item.getGameCount() > 1) {
            confirmReport(item);
        } else if (ScreenHolder.instance.getMainView() == this.parent) {
            reportPack(item);
        }
        // The screen refresh runs in every case, before any confirmation is answered.
        this.navigator.refreshScreen();
    }

    protected void createMenus(int itemCount) {
        // The primary menu always has four entries; the secondary menu's entry count comes from
        // the caller, and each menu gets its own handler.
        this.primaryMenu = new ChoicePopup(this.parent, 4, true, false, new PackPrimaryHandler());
        this.secondaryMenu = new ChoicePopup(this.parent, itemCount, true, false, new PackSecondaryHandler());
    }

    public void startDownload(Bonus bonus, int mode) {
        // The mode is stored on the bonus so the listener can read it when the download completes;
        // the current popup is closed right after the request.
        bonus.setDownloading(true);
        bonus.setDownloadMode(mode);
        this.gateway.saveWithSettings(Settings.getAppSettings().profile, bonus.getPackCode(), null, bonus
                .getId(), new PackDownloadListener(bonus));
        ScreenHolder.instance.dismissCurrentPopup();
    }

    public ChoicePopup getPrimaryMenu() {
        return this.primaryMenu;
    }

    public ChoicePopup getSecondaryMenu() {
        return this.secondaryMenu;
    }

    public void onPackSelected(Bonus bonus) {
        // Purchased packs are ignored.
        if (bonus.isPurchased()) {
            return;
        }
        this.secondaryMenu.setItemLabel(0, BaseGameView.getBuyCoinsLabel());
        this.secondaryMenu.setItemLabel(1, BaseGameView.getWatchVideoLabel());
        // The second entry appears only while a rewarded video is ready.
        this.secondaryMenu.setItemVisible(1, AppHost.instance.getConfig().isRewardedReady());
        if (bonus.getCost() > CurrencyWallet.getInstance().getBalance()) {
            CoinsDialog confirmDialog = this.host.getOfferDialog();
            // The shortfall: a cost of 150 with a balance of 100 gives 50, used both in the ad
            // test and in the warning text.
            int cost = bonus.getCost() - CurrencyWallet.getInstance().getBalance();
            if (Settings.getAppSettings().coinMode) {
                // In coin mode, a max bonus that covers the shortfall while a video is ready leads
                // to the primary menu, as for an affordable pack.
                if (this.host.getMaxAdReward() >= cost && AppHost.instance.getConfig().isRewardedReady()) {
                    this.navigator.consumePack(bonus);
                    ScreenHolder.instance.showCenteredPopup(this.primaryMenu);
                } else if (confirmDialog.isPurchaseAvailable()) {
                    // The warning passes this screen as its callback, so confirming it leads to
                    // onConfirmed.
                    confirmDialog.showWarning(String.format(AppHost.instance.getString(StringIds.needCoinsFormat), new Object[]{Integer.valueOf(cost)}) + " " + AppHost.instance.getString(StringIds.buyCoinsSuffix), this, false, false);
                } else {
                    ScreenHolder.instance.showCenteredPopup(this.secondaryMenu);
                }
            } else if (confirmDialog.isPurchaseAvailable()) {
                confirmDialog.showWarning(String.format(AppHost.instance.getString(StringIds.needCoinsFormat), new Object[]{Integer.valueOf(cost)}) + " " + AppHost.instance.getString(StringIds.buyCoinsSuffix), this, false, false);
            } else {
                // Entry 3, the secondary menu's download entry, is shown only for packs that are
                // not yet available.
                this.secondaryMenu.setItemVisible(3, !bonus.isAvailable());
                ScreenHolder.instance.showCenteredPopup(this.secondaryMenu);
            }
            return;
        }
        // Affordable packs are consumed and go straight to the primary menu.
        this.navigator.consumePack(bonus);
        ScreenHolder.instance.showCenteredPopup(this.primaryMenu);
    }

    protected void updateMessage() {
        StringBuilder sb = new StringBuilder();
        // Coin mode picks the coin text; the extra sentence is appended after ". " only when the
        // config is enabled and coin mode is off.
        sb.append(AppHost.instance.getString(Settings.getAppSettings().coinMode ? StringIds.packInfoCoins : StringIds.packInfoAds));
        if (AppHost.instance.getConfig().isEnabled() && !Settings.getAppSettings().coinMode) {
            sb.append(". ");
            sb.append(AppHost.instance.getString(StringIds.packInfoExtra));
        }
        this.secondaryMenu.setText(sb.toString());
    }

    protected class PackPrimaryHandler implements ChoicePopup.SelectionListener {
        @Override
        public void onItemSelected(int index) {
            // 0 unlocks without coins, 1 with coins, 2 downloads with mode 1, 3 handles the video,
            // 4 opens the coin offer.
            if (index == 0) {
                PackScreen.this.unlockPack(false);
            } else if (index == 1) {
                PackScreen.this.unlockPack(true);
            } else if (index == 2) {
                Bonus currentPack = PackScreen.this.navigator.getCurrentPack();
                PackScreen.this.startDownload(currentPack, 1);
            } else if (index == 3) {
                // When ads may not be shown and no video is ready, a choice popup opens the consent
                // settings on any selection. Otherwise the rewarded video starts with this screen as
                // callback.
                if (!AppHost.instance.getConfig().canShowAds() && !AppHost.instance.getConfig().isRewardedReady()) {
                    if (!AppHost.instance.getConfig().canShowAds()) {
                        ScreenHolder.instance.showOptionsList(StringIds.packNotAvailable, new ChoicePopup.SelectionListener() {
                            @Override
                            public void onItemSelected(int choice) {
                                AppHost.instance.consentManager().showSettings();
                            }
                        });
                    }
                } else {
                    AppHost.instance.getConfig().showRewardedVideo(PackScreen.this, "buy_pack");
                }
            } else if (index == 4) {
                PackScreen.this.host.showCoinOffer(PackScreen.this.parent);
            }
        }
    }

    protected class PackSecondaryHandler implements ChoicePopup.SelectionListener {
        @Override
        public void onItemSelected(int index) {
            // 0 calls the wallet's openPack, 1 plays a video, 2 goes back and shows the game
            // choice, 3 downloads with mode 1, 4 opens the coin offer.
            if (index == 0) {
                CurrencyWallet.getInstance().openPack(PackScreen.this.parent);
            } else if (index == 4) {
                PackScreen.this.host.showCoinOffer(PackScreen.this.parent);
            } else if (index == 2) {
                PackScreen.this.navigator.goBack();
                PackScreen.this.host.showGameChoiceDialog();
            } else if (index == 1) {
                PackScreen.this.host.showVideo("not_enough_coins_for_pack");
            } else if (index == 3) {
                Bonus currentPack = PackScreen.this.navigator.getCurrentPack();
                PackScreen.this.startDownload(currentPack, 1);
            }
        }
    }

    private class PackDownloadListener implements app.book.ValueListener {
        Bonus pack;

        public PackDownloadListener(Bonus bonus) {
            this.pack = bonus;
        }

        @Override
        public void onText(String message) {
            // Failure resets the pack to not downloading, not downloaded and zero progress, then
            // shows the failure message.
            this.pack.setDownloading(false);
            this.pack.setDownloaded(false);
            this.pack.setProgress(0.0d);
            ScreenHolder.instance.showMessage(StringIds.downloadFailed);
            ScreenHolder.instance.dismissCurrentPopup();
        }

        @Override
        public void onNumber(int percent) {
            System.out.println("Pack: " + this.pack.getId() + " downloaded " + percent + "%");
            // Progress is stored as a fraction first, so 40 becomes 0.40; at 100 it is then reset
            // to 0.
            this.pack.setProgress(((double) percent) / 100.0d);
            if (percent == 100) {
                this.pack.setDownloading(false);
                this.pack.setDownloaded(true);
                this.pack.setProgress(0.0d);
                // The mode is read before it is cleared, so the dispatch below still sees it: 2
                // and 3 finish an unlock, 4 asks before reporting, 5 reports only when the parent
                // is the main view, 1 refreshes the pack list, and any other value does nothing
                // extra.
                int mode = this.pack.getDownloadMode();
                this.pack.setDownloadMode(0);
                if (mode == 2) {
                    PackScreen.this.applyUnlock(this.pack, false);
                } else if (mode == 3) {
                    PackScreen.this.applyUnlock(this.pack, true);
                } else if (mode == 4) {
                    PackScreen.this.confirmReport(this.pack);
                } else if (mode == 5) {
                    if (ScreenHolder.instance.getMainView() == PackScreen.this.parent) {
                        PackScreen.this.reportPack(this.pack);
                    }
                } else if (mode == 1) {
                    PackScreen.this.navigator.refreshPacks();
                }
                // The current popup is closed after every completion, whatever the mode.
                ScreenHolder.instance.dismissCurrentPopup();
                return;
            }
            ScreenHolder.instance.refreshLayout();
        }
    }
}
