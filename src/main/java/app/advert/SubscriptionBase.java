/*
 * Tracks in-app subscriptions and purchases for a store-specific subclass and forwards store
 * events to SubscriptionListeners. Subscriptions are kept in add order plus a set for lookup.
 * confirmedIds records those the store has confirmed, and itemsById maps labels to items for
 * display names. Each notification is posted to the executor from
 * AppHost.instance.getSoundManager() and walks a copy of the listener list taken when it runs.
 * Subclasses supply the store calls through launchPurchase, queryItems and getDpi.
 */
package app.advert;

import app.book.PurchaseManager;
import app.review.BecomeSupporterScreen;
import app.screen.ScreenHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public abstract class SubscriptionBase {
    /**
     * Raw list of SubscriptionListener. Notifications iterate a copy, so a listener may be added
     * during a callback without breaking the loop.
     */
    protected ArrayList listeners = new ArrayList();
    /**
     * Queue of PendingReceipt, oldest first.
     */
    protected ArrayList pendingMessages = new ArrayList();
    /**
     * Set by getCache and cleared when the 10 second restore timeout fires.
     */
    RestoreTimeout restoreHandler;
    private ArrayList subscriptions = new ArrayList();
    private HashSet subscriptionSet = new HashSet();
    private ArrayList confirmedIds = new ArrayList();
    private HashMap itemsById = new HashMap();
    /**
     * The game server's id of the signed-in user, for the store's purchase calls.
     */
    protected String userId;

    /**
     * Removes the oldest pending receipt and passes it the three arguments; does nothing when the
     * queue is empty.
     */
    public void showFirstPending(String title, String message, int style) {
        if (this.pendingMessages.size() > 0) {
            ((PendingReceipt) this.pendingMessages.remove(0)).onReceiptChecked(title, message, style);
        }
    }

    /**
     * A purchase waiting for the server's receipt check; showFirstPending hands the oldest one the
     * checked sku, token and quantity.
     */
    public interface PendingReceipt {
        void onReceiptChecked(String sku, String token, int quantity);
    }

    public SubscriptionBase() {
    }

    /**
     * Posts state 1 to every listener for each added subscription not yet in confirmedIds.
     * Confirmations recorded before the posted task runs are honoured.
     */
    protected void getSoundManager() {
        AppHost.instance.getSoundManager().post(new Runnable() {
            @Override
            public void run() {
                Iterator it = SubscriptionBase.this.subscriptions.iterator();
                while (it.hasNext()) {
                    String id = (String) it.next();
                    if (!SubscriptionBase.this.confirmedIds.contains(id)) {
                        Iterator it2 = SubscriptionBase.this.copyList(SubscriptionBase.this.listeners).iterator();
                        while (it2.hasNext()) {
                            ((SubscriptionListener) it2.next()).onSubscriptionState(id, 1, null, null, 0);
                        }
                    }
                }
            }
        });
    }

    private ArrayList copyList(ArrayList orig) {
        return new ArrayList(orig);
    }

    public boolean isSubscribed(String subscription) {
        return this.subscriptionSet.contains(subscription);
    }

    /**
     * The product this build sells: the first subscription added (the supporter subscription), or
     * null before any is added.
     */
    public String getProductId() {
        return this.subscriptions.isEmpty() ? null : (String) this.subscriptions.get(0);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void addSubscription(String subscription) {
        this.subscriptions.add(subscription);
        this.subscriptionSet.add(subscription);
    }

    public void addListener(SubscriptionListener listener) {
        this.listeners.add(listener);
    }

    public void restore(String[] items) {
        queryItems(items);
    }

    /**
     * Indexes the items at once, so their names are ready for later calls, then posts the items
     * and signature to every listener.
     */
    public void updateItems(final ArrayList items, String signature) {
        indexItems(items);
        AppHost.instance.getSoundManager().post(new Runnable() {
            @Override
            public void run() {
                Iterator it = SubscriptionBase.this.copyList(SubscriptionBase.this.listeners).iterator();
                while (it.hasNext()) {
                    ((SubscriptionListener) it.next()).onItemsUpdated(items, signature);
                }
            }
        });
    }

    private void indexItems(ArrayList items) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                LabelProvider item = (LabelProvider) items.get(i);
                // Keyed by secondary label, so a later item with the same label replaces the
                // earlier one.
                this.itemsById.put(item.getSecondaryLabel(), item);
            }
        }
    }

    /**
     * Starts a fresh 10 second restore timeout, then calls the onReady hook.
     */
    public void getCache() {
        this.restoreHandler = new RestoreTimeout();
        this.restoreHandler.startTimer();
        onReady();
    }

    public void startPurchase(String id) {
        launchPurchase(id);
    }

    /**
     * Null ids are dropped without any notice. On the executor, it builds the message. For status
     * 1 on an added subscription, it marks the subscription confirmed, sends each listener the
     * purchase result followed by state 4, and records the transaction if a PurchaseManager
     * exists.
     */
    public void reportPurchase(final String id, final String signature, final long time, final int status, final String detail) {
        if (id != null) {
            AppHost.instance.getSoundManager().post(new Runnable() {
                @Override
                public void run() {
                    // Status 4 gives the notice text and status 1 gives null. Any other status
                    // gives the error text: a detail such as "timeout" is formatted in, and with a
                    // null or empty detail the " (%s)" placeholder is cut out.
                    String errorMsg = status == 4 ? AppHost.instance.getString(StringIds.PURCHASE_NOTICE) : status != 1 ? detail == null || detail.length() == 0 ? AppHost.instance.getString(StringIds.PURCHASE_ERROR).replace(" (%s)", "") : String.format(AppHost.instance.getString(StringIds.PURCHASE_ERROR), detail) : null;
                    if (SubscriptionBase.this.isSubscribed(id) && status == 1) {
                        SubscriptionBase.this.confirmedIds.add(id);
                    }
                    Iterator it = SubscriptionBase.this.copyList(SubscriptionBase.this.listeners).iterator();
                    while (it.hasNext()) {
                        SubscriptionListener listener = (SubscriptionListener) it.next();
                        listener.onPurchaseResult(id, signature, SubscriptionBase.this.getItemName(id), time, status, errorMsg);
                        if (SubscriptionBase.this.isSubscribed(id) && status == 1) {
                            listener.onSubscriptionState(id, 4, signature, SubscriptionBase.this.getItemName(id), time);
                        }
                    }
                    if (SubscriptionBase.this.isSubscribed(id) && status == 1) {
                        PurchaseManager pm = PurchaseManager.getInstance();
                        if (pm != null) {
                            pm.recordTransaction("SUBSCRIPTION", id, signature, SubscriptionBase.this.getItemName(id), time);
                        }
                    }
                }
            });
        }
    }

    /**
     * Confirms at once on the calling thread, so a getSoundManager task that runs later skips this
     * id, then posts the given state to every listener.
     */
    public void markSubscribed(final String id, final int status, final String signature, final long time) {
        this.confirmedIds.add(id);
        AppHost.instance.getSoundManager().post(new Runnable() {
            @Override
            public void run() {
                Iterator it = SubscriptionBase.this.copyList(SubscriptionBase.this.listeners).iterator();
                while (it.hasNext()) {
                    ((SubscriptionListener) it.next()).onSubscriptionState(id, status, signature, SubscriptionBase.this.getItemName(id), time);
                }
            }
        });
    }

    private String getItemName(String id) {
        // "N/A" when updateItems never supplied an item with this id.
        return this.itemsById.containsKey(id) ? ((LabelProvider) this.itemsById.get(id)).getPrimaryLabel() : "N/A";
    }

    public abstract void getDpi();

    public void isSupported() {
    }

    public abstract void launchPurchase(String id);

    public void onReady() {
    }

    public void onResume() {
    }

    public abstract void queryItems(String[] items);

    /**
     * Reports a restore that got no reply within 10 seconds.
     */
    public class RestoreTimeout implements AdTask {
        CancelableTask timer;

        void startTimer() {
            CancelableTask tr = this.timer;
            // Cancels this object's own previous timer before starting a new one.
            if (tr != null) {
                tr.cancel();
            }
            this.timer = AppHost.instance.startTimer(this, 10000, true);
        }

        @Override
        public void execute() {
            System.out.println("ERROR no reply received from restore subscription, informing user");
            // The message shows only while the supporter screen is the main view; the handler is
            // cleared either way.
            if (ScreenHolder.instance.getMainView() == BecomeSupporterScreen.getInstance()) {
                ScreenHolder.instance.showMessage(StringIds.RESTORE_NO_REPLY);
            }
            SubscriptionBase.this.restoreHandler = null;
        }
    }
}
