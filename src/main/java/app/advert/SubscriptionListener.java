/*
 * Receives the item lists, purchase outcomes and subscription state changes that SubscriptionBase
 * posts to each registered listener.
 */
package app.advert;

import java.util.ArrayList;

public interface SubscriptionListener {
    void onItemsUpdated(ArrayList items, String signature);

    void onPurchaseResult(String id, String signature, String itemName, long time, int status, String message);

    void onSubscriptionState(String id, int state, String signature, String itemName, long time);
}
