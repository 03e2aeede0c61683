/*
 * Singleton message listener that ties store purchases to the server. Each purchase is stored as a
 * PurchaseItem in the unacknowledged list, saved through GameSettings, and sent as a StoreMessage
 * with action 4; an action-4 reply removes the matching item and saves the list again.
 * syncPurchases resends every unacknowledged item, marks it pending and then asks for the
 * owned-product list. The reply to that request separates game ids from other ids, merges in
 * pending non-game ids, pushes the unlocks to the active game view, clears the pending list, and
 * then notifies refresh listeners before purchase listeners. initialize must run before
 * getInstance returns anything but null.
 */
package app.book;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.SubscriptionBase;
import app.bonus.Bonus;
import app.bonus.OwnedProductsMessage;
import app.bonus.ReceiptMessage;
import app.config.AppSettings;
import app.settings.Settings;
import app.screen.BaseGameView;
import app.screen.ScreenHolder;
import app.settings.GameSettings;
import app.settings.PurchaseItem;
import app.settings.TransactionRecord;
import app.store.StoreMessage;
import java.util.ArrayList;
import java.util.Iterator;
import protocol.Message;
import protocol.MessageListener;
import protocol.MessageType;

public class PurchaseManager implements MessageListener {
    /**
     * Persists the unacknowledged list through saveTempChecksums and loadTempChecksums, and also
     * stores transaction records.
     */
    private GameSettings storage;
    /**
     * Raw lists of PackPurchaseListener and RefreshListener; the listeners are only ever added,
     * never removed.
     */
    private ArrayList purchaseListeners = new ArrayList();
    private ArrayList refreshListeners = new ArrayList();
    /**
     * Items resent by syncPurchases, merged into the next owned-products reply and then cleared.
     */
    private ArrayList pendingProducts = new ArrayList();
    /**
     * Purchases sent but not yet acknowledged; loaded from storage at construction and saved again
     * after every change.
     */
    private ArrayList unackedProducts;
    /**
     * Set by syncPurchases; passed negated to updateUnlocks and passed unchanged to the purchase
     * listeners.
     */
    private boolean restoring;
    private static PurchaseManager instance;
    private Database channel;

    private PurchaseManager(GameSettings ldr, Database channel) {
        this.storage = ldr;
        this.channel = channel;
        this.unackedProducts = this.storage.loadTempChecksums();
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even when they pass
     * different arguments.
     */
    public static void initialize(GameSettings ldr, Database channel) {
        if (instance != null) {
            return;
        }
        instance = new PurchaseManager(ldr, channel);
    }

    public static PurchaseManager getInstance() {
        return instance;
    }

    /**
     * Runs from a host timer and asks the server again for the owned-product list.
     */
    private class ReconnectCallback implements AdTask {
        @Override
        public void execute() {
            requestOwnedProducts();
        }
    }

    // game product ids lie in the range 3000000..3999999
    private boolean isGameProductId(int itemId) {
        // purchaseGame with gameIndex 12 builds id 3000012, which falls in this range; pack ids
        // outside it are treated as non-game ids.
        return itemId >= 3000000 && itemId < 4000000;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void onMessage(Message msg) {
        // Any non-zero error code is logged and the message is dropped, whatever its type.
        int error = msg.getErrorCode();
        if (error != 0) {
            System.out.println("ERROR from server: " + error);
            return;
        } else if (msg.getType() == MessageType.ECOMMERCE) {
            StoreMessage purchaseMsg = (StoreMessage) msg;
            int ourAction = purchaseMsg.getAction();
            // Action 4 is the purchase action used when sending; the reply removes only the first
            // unacknowledged item with the same product id.
            if (ourAction == 4) {
                PurchaseItem ack = null;
                Iterator iter = this.unackedProducts.iterator();
                while (iter.hasNext()) {
                    PurchaseItem checksum = (PurchaseItem) iter.next();
                    if (checksum.productId == purchaseMsg.getProductId()) {
                        ack = checksum;
                        break;
                    }
                }
                if (ack != null) {
                    this.unackedProducts.remove(ack);
                    System.out.println("Removing prodId: " + ack.productId);
                    System.out.println("unAckedPurchasedProducts length: " + this.unackedProducts.size());
                    // Saving again keeps the stored list in step, so the acknowledged item is not
                    // resent after a restart.
                    this.storage.saveTempChecksums(this.unackedProducts);
                } else {
                    System.out.println("WARNING: Received ack for a product we have no record of purchasing");
                    if (msg.isPush()) {
                        // An acknowledgement for an unknown product that arrived as a push
                        // schedules ReconnectCallback, which re-requests the owned list.
                        AppHost.instance.startTimer(new ReconnectCallback(), 3000, true);
                    }
                    return;
                }
            }
        } else if (msg.getType() == MessageType.GET_PRODUCTS_OWNED) {
            BaseGameView scr = (BaseGameView) ScreenHolder.instance.getActiveGameView();
            OwnedProductsMessage oc = (OwnedProductsMessage) msg;
            ArrayList lst = oc.getProductIds();
            ArrayList hidden = null;
            // The hidden list is used only for gameIndex 29; otherwise it stays null and every
            // pending non-game id goes into lst.
            if (Settings.getAppSettings().gameIndex == 29) {
                hidden = oc.getHiddenIds();
            }
            Iterator iter = lst.iterator();
            ArrayList gameIds = new ArrayList();
            while (iter.hasNext()) {
                Integer val = (Integer) iter.next();
                // Game ids are moved out of lst, so updateUnlocks only gets non-game ids and purchase
                // listeners only get game ids.
                if (isGameProductId(val.intValue())) {
                    gameIds.add(val);
                    iter.remove();
                }
            }
            // Pending non-game ids go into lst when they are permanent or when hidden is null, and
            // into hidden otherwise. For example, a non-permanent id 42 under gameIndex 29 lands
            // in hidden.
            for (PurchaseItem pp : (ArrayList<PurchaseItem>) pendingProducts) {
                if (!isGameProductId(pp.productId)) {
                    if (pp.permanent || hidden == null) {
                        lst.add(Integer.valueOf(pp.productId));
                    } else {
                        hidden.add(Integer.valueOf(pp.productId));
                    }
                }
            }
            // The third argument is false during a manual restore.
            scr.updateUnlocks(lst, hidden, !this.restoring);
            // Cleared after merging, so a later reply does not add the same items again.
            this.pendingProducts.clear();
            int i = 0;
            while (i < this.refreshListeners.size()) {
                RefreshListener listener = (RefreshListener) this.refreshListeners.get(i);
                listener.onRefresh();
                i++;
            }
            if (this.purchaseListeners.size() > 0) {
                for (int i2 = 0; i2 < this.purchaseListeners.size(); i2++) {
                    PackPurchaseListener apl = (PackPurchaseListener) this.purchaseListeners.get(i2);
                    // Purchase listeners receive only the game ids taken out of lst.
                    apl.onPurchased(gameIds, this.restoring);
                }
            }
        } else if (msg.getType() == MessageType.VALIDATE_RECEIPT) {
            SubscriptionBase manager = AppHost.instance.getPurchaseManager();
            ReceiptMessage receipt = (ReceiptMessage) msg;
            // Hands the receipt's sku, token and quantity to the host's subscription manager.
            manager.showFirstPending(receipt.getSku(), receipt.getToken(), receipt.getQuantity());
        }
    }

    public void addPurchaseListener(PackPurchaseListener listener) {
        this.purchaseListeners.add(listener);
    }

    public void addRefreshListener(RefreshListener listener) {
        this.refreshListeners.add(listener);
    }

    /**
     * Builds product id 3000000 plus gameIndex. The price is 0 when paying with points and the
     * game's price otherwise. The item is saved as unacknowledged before sending, and the message
     * goes out only when server info exists; otherwise the item waits for syncPurchases.
     */
    public void purchaseGame(AppSettings info, boolean usePoints) {
        int itemPrice;
        String kind = "GAME";
        int prodId = 3000000 + info.gameIndex;
        if (usePoints) {
            itemPrice = 0;
        } else {
            itemPrice = info.price;
        }
        // Game purchases are always marked permanent.
        PurchaseItem item = new PurchaseItem(prodId, itemPrice, true, kind);
        this.unackedProducts.add(item);
        this.storage.saveTempChecksums(this.unackedProducts);
        if (IdentificationManager.getInstance().getServerInfo() != null) {
            StoreMessage msg = new StoreMessage(IdentificationManager.getInstance().getServerInfo().userId, 4, itemPrice, kind);
            msg.setProductId(prodId);
            msg.setFlagged(true);
            this.channel.send(msg);
        }
        if (!usePoints) {
            // The wallet is charged only for non-points purchases, so a points purchase never
            // spends.
            CurrencyWallet.getInstance().spend(itemPrice, false, kind, info.packCode + "_game", false);
        }
    }

    public void purchasePack(Bonus item, boolean freeTier, String book) {
        int itemPrice;
        String kind = "PACK";
        // The free tier is priced at getFreeCost; the unlock is applied locally before the server
        // is told.
        itemPrice = freeTier ? item.getFreeCost() : item.getCost();
        ((BaseGameView) ScreenHolder.instance.getActiveGameView()).setPuzzleUnlocked(item.getId(), freeTier, book);
        PurchaseItem checksum = new PurchaseItem(item.getId(), itemPrice, freeTier, kind);
        this.unackedProducts.add(checksum);
        this.storage.saveTempChecksums(this.unackedProducts);
        StoreMessage msg = new StoreMessage(IdentificationManager.getInstance().getServerInfo().userId, 4, itemPrice, kind);
        msg.setProductId(item.getId());
        // The permanent flag carries freeTier, which later decides whether a resend lands in the
        // owned or the hidden list.
        msg.setFlagged(freeTier);
        this.channel.send(msg);
        // Spends the chosen price even on the free tier, using that tier's free cost.
        CurrencyWallet.getInstance().spend(itemPrice, false, kind, item.getPackCode() + "_pack", false);
    }

    public void requestOwnedProducts() {
        this.channel.send(new OwnedProductsMessage(IdentificationManager.getInstance().getStatus()));
    }

    /**
     * Shows the server's own coin offer when it has sent one. The server sends none to this build,
     * so nothing is shown and callers fall back to other offers.
     */
    public boolean showOffer() {
        return false;
    }

    /**
     * Every unacknowledged item is resent and marked pending, with wallet notifications suppressed
     * when any item is resent. The owned-products request comes last, so its reply merges the
     * pending items.
     */
    public void syncPurchases(boolean isManual) {
        if (this.unackedProducts.size() > 0) {
            for (PurchaseItem pi : (ArrayList<PurchaseItem>) this.unackedProducts) {
                StoreMessage msg = new StoreMessage(IdentificationManager.getInstance().getServerInfo().userId, 4, pi.amount, pi.kind);
                msg.setProductId(pi.productId);
                msg.setFlagged(pi.permanent);
                // The item also stays in the unacknowledged list until the server acknowledges it.
                this.pendingProducts.add(pi);
                this.channel.send(msg);
            }
            CurrencyWallet.getInstance().setSuppressNotify(true);
        }
        this.restoring = isManual;
        requestOwnedProducts();
    }

    /**
     * Saves the transaction locally first, then sends it as action 3 with sku, token, signature
     * and timestamp. The wallet balance is attached only when a wallet exists.
     */
    public void recordTransaction(String kind, String sku, String token, String signature, long timestamp) {
        TransactionRecord record = new TransactionRecord(sku, token, kind, signature, timestamp);
        this.storage.savePurchase(record);
        int userId = IdentificationManager.getInstance().getStatus();
        StoreMessage msg = new StoreMessage(userId, 3, 0, kind);
        CurrencyWallet wallet = CurrencyWallet.getInstance();
        if (wallet != null) {
            msg.setBalance(wallet.getBalance());
        }
        msg.setSku(sku);
        msg.setToken(token);
        msg.setSignature(signature);
        msg.setTimestamp(timestamp);
        this.channel.send(msg);
    }

    /**
     * Restricted mode (an account login of type 4) is kept in Settings.restricted, where the
     * screens apply it.
     */
    public void setRestricted(boolean restricted) {
        Settings.restricted = restricted;
    }

    /**
     * Called after every owned-products reply, once the unlocks have been applied.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Receives the list of game product ids and the restoring flag.
     */
    public interface PackPurchaseListener {
        void onPurchased(ArrayList arrayList, boolean z);
    }
}
