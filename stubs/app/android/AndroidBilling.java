// Stand-in for the app store's billing (Google Play Billing), which can't be had here: a store that
// sells nothing. Every subscription it is asked about is not purchased, and every purchase fails.
package app.android;

import app.advert.SubscriptionBase;

import java.util.ArrayList;

/**
 * The store behind SubscriptionBase, for AppActivity.getSubscriptionBase(). It knows no items and
 * owns no subscription, so nobody becomes a supporter through it.
 */
public class AndroidBilling extends SubscriptionBase
{
	/**
	 * Any status but 1 (bought) and 4 (notice) reaches the listeners as PURCHASE_ERROR.
	 */
	private static final int PURCHASE_FAILED = 2;

	@Override
	public void launchPurchase(String id)
	{
		reportPurchase(id, null, System.currentTimeMillis(), PURCHASE_FAILED, null);
	}

	@Override
	public void queryItems(String[] items)
	{
		updateItems(new ArrayList(), null);
	}

	/**
	 * Asked whether the added subscriptions are still active: none is.
	 */
	@Override
	public void isSupported()
	{
		getSoundManager();
	}

	/**
	 * A restore finds nothing owned.
	 */
	@Override
	public void onReady()
	{
		getSoundManager();
	}

	@Override
	public void getDpi()
	{
	}
}
