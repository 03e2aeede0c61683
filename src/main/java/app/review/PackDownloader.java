/*
 * Runs pack downloads, one per pack id, and shows their progress in a single shared progress
 * popup. getInstance keeps one downloader, built with the Database from the first call.
 * startDownload registers a PackDownloadTask as the listener for the database download and shows
 * the popup. The task then receives progress through onNumber and failure through onText, updating
 * the pack's state and removing itself from the task list when it ends. The popup's active flag
 * and pack id decide whether completion is handled in the popup or through a separate unlock
 * confirmation.
 */
package app.review;

import java.util.ArrayList;
import java.util.Iterator;

import app.advert.StringIds;
import app.book.CurrencyWallet;
import app.book.Database;
import app.book.ItemCatalog;
import app.book.ItemNode;
import app.book.ValueListener;
import app.popup.DialogCallback;
import app.popup.PromoChoice;
import app.screen.ScreenHolder;
import app.settings.Settings;
import app.bonus.Bonus;

public class PackDownloader {
    private static PackDownloader instance;
    private Database gateway;
    /**
     * One popup shared by all tasks; its pack id names the download it currently shows.
     */
    private PackProgressMenu progressMenu;
    /**
     * Running tasks, at most one per pack id because startDownload checks findTask first; each
     * task removes itself on failure or at 100%.
     */
    private ArrayList tasks = new ArrayList();

    private PackDownloader(Database database) {
        this.gateway = database;
        this.progressMenu = new PackProgressMenu(null);
    }

    private PackDownloadTask findTask(int packId) {
        Iterator it = this.tasks.iterator();
        while (it.hasNext()) {
            PackDownloadTask packDownloadTask = (PackDownloadTask) it.next();
            if (packDownloadTask.packId == packId) {
                return packDownloadTask;
            }
        }
        return null;
    }

    /**
     * The database argument is used only when the instance is first created; later calls return
     * the existing downloader unchanged.
     */
    public static PackDownloader getInstance(Database database) {
        if (instance == null) {
            instance = new PackDownloader(database);
        }
        return instance;
    }

    public void startDownload(Bonus bonus, int packId, ItemNode itemNode, String title, int gameId) {
        // A second request for a pack that is already downloading starts nothing new and sets the
        // bar from the bonus progress, so 0.42 becomes 42.
        if (findTask(packId) == null) {
            PackDownloadTask packDownloadTask = new PackDownloadTask(bonus, packId, itemNode, gameId);
            this.tasks.add(packDownloadTask);
            // The task is added to the list before the database call, so findTask and hasTask see
            // it while the download runs.
            this.gateway.saveWithSettings(Settings.getAppSettings().profile, title, null, packId, packDownloadTask);
            this.progressMenu.resetProgress();
        } else {
            this.progressMenu.setProgress((int) (bonus.getProgress() * 100.0d));
        }
        // Each call points the popup at this pack and marks it active again, even if it was
        // cancelled earlier.
        this.progressMenu.setPackId(packId);
        this.progressMenu.setActive(true);
        ScreenHolder.instance.showCenteredPopup(this.progressMenu);
    }

    public ItemNode getPack(int packId) {
        Iterator it = this.tasks.iterator();
        while (it.hasNext()) {
            PackDownloadTask packDownloadTask = (PackDownloadTask) it.next();
            if (packDownloadTask.packId == packId) {
                return packDownloadTask.pack;
            }
        }
        return null;
    }

    public boolean hasTask(int packId) {
        Iterator it = this.tasks.iterator();
        while (it.hasNext()) {
            if (((PackDownloadTask) it.next()).packId == packId) {
                return true;
            }
        }
        return false;
    }

    private class PackDownloadTask implements ValueListener {
        private Bonus item;
        private int packId;
        private ItemNode pack;
        private int gameId;

        public PackDownloadTask(Bonus bonus, int packId, ItemNode itemNode, int gameId) {
            this.item = bonus;
            this.packId = packId;
            this.pack = itemNode;
            this.gameId = gameId;
            // Construction marks the bonus as downloading with zero progress.
            bonus.setDownloading(true);
            this.item.setProgress(0.0d);
        }

        @Override
        public void onText(String message) {
            // On failure, the popup is closed only when it is still showing this pack.
            if (PackDownloader.this.progressMenu.isActive() && PackDownloader.this.progressMenu.getPackId() == this.packId) {
                ScreenHolder.instance.dismissPopup(PackDownloader.this.progressMenu);
                PackDownloader.this.progressMenu.setActive(false);
            }
            // The reset applies to the card value of the item node, not to the bonus passed at
            // construction.
            Bonus cardValue = this.pack.getCardValue();
            cardValue.setDownloading(false);
            cardValue.setDownloaded(false);
            cardValue.setProgress(0.0d);
            ScreenHolder.instance.showMessage(StringIds.downloadFailed);
            ScreenHolder.instance.dismissCurrentPopup();
            PackDownloader.this.tasks.remove(this);
        }

        @Override
        public void onNumber(int percent) {
            System.out.println("Pack: " + this.packId + " downloaded " + percent + "%");
            // At 100, the bonus is marked downloaded and its progress and download mode are reset
            // to 0.
            if (percent == 100) {
                this.item.setDownloading(false);
                this.item.setDownloaded(true);
                this.item.setProgress(0.0d);
                this.item.setDownloadMode(0);
                // If this pack's popup is still showing, the record is inserted at once; if the
                // popup was cancelled or shows another pack, an unlock confirmation appears and
                // the record is inserted only on YES.
                if (PackDownloader.this.progressMenu.isActive() && PackDownloader.this.progressMenu.getPackId() == this.packId) {
                    ScreenHolder.instance.dismissPopup(PackDownloader.this.progressMenu);
                    PackDownloader.this.progressMenu.setActive(false);
                    // The record uses the code prefix and depth of the pack's grandparent node
                    // together with the pack's own depth.
                    PackDownloader.this.gateway.insertRecord(Settings.getAppSettings().profile, ItemCatalog.getCodePrefix(this.pack.getParentNode().getParentNode().getDepth()), null, this.pack.getDepth(), this.pack.getParentNode().getParentNode().getDepth(), 0);
                    ScreenHolder.instance.dismissCurrentPopup();
                } else {
                    ScreenHolder.instance.dismissCurrentPopup();
                    ScreenHolder.instance.showListPopup(StringIds.confirmUnlock, new DialogCallback() {
                        @Override
                        public void onChoice(PromoChoice promoChoice) {
                            if (promoChoice == PromoChoice.YES) {
                                PackDownloader.this.gateway.insertRecord(Settings.getAppSettings().profile, ItemCatalog.getCodePrefix(PackDownloadTask.this.pack.getParentNode().getParentNode().getDepth()), null, PackDownloadTask.this.pack.getDepth(), PackDownloadTask.this.pack.getParentNode().getParentNode().getDepth(), 0);
                            }
                        }
                    });
                }
                int game = this.gameId;
                // A positive gameId is spent from the wallet after completion, whichever branch
                // ran.
                if (game > 0) {
                    CurrencyWallet.getInstance().spend(game, false, "GAME_IN_PACK", "Out Of Sequence", true);
                }
                PackDownloader.this.tasks.remove(this);
                return;
            }
            // Progress below 100 is stored as a fraction, so 37 becomes 0.37, and the bar moves
            // only while the popup shows this pack.
            this.item.setProgress(((double) percent) / 100.0d);
            if (PackDownloader.this.progressMenu.isActive() && PackDownloader.this.progressMenu.getPackId() == this.packId) {
                PackDownloader.this.progressMenu.setProgress(percent);
            }
            ScreenHolder.instance.refreshLayout();
        }
    }
}
