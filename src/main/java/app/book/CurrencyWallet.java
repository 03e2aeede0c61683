/*
 * Keeps one shared currency balance and a list of per-reason amounts, and saves both through
 * GameSettings after each change. earn, spend and earnWithDetails change the balance locally, send
 * action-3 StoreMessages through the Database and tell BalanceListeners. onMessage then applies
 * the store's replies: it counts confirmed amounts back down and takes balance snapshots. reset
 * and sendSnapshot resend the pending amounts and ask for a snapshot, using suppressNotify to skip
 * the next snapshot reply. getInstance returns null until init has run.
 */
package app.book;

import app.advert.AppHost;
import app.settings.Settings;
import app.review.CurrencyBuy;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.settings.GameSettings;
import app.store.StoreMessage;
import java.util.ArrayList;
import protocol.Message;
import protocol.MessageListener;
import protocol.MessageType;

/**
 * Tracks the player's currency balance and per-item usage, and reports
 * changes as {@link StoreMessage} events.
 */
public class CurrencyWallet implements MessageListener
{
	/**
	 * Set once by init and null until then.
	 */
	private static CurrencyWallet		instance;

	public static final int[]			EMPTY	= new int[0];

	/**
	 * Marks that itemKeys changed and must be written with saveReasons; adjustItem clears it after
	 * saving.
	 */
	private boolean						dirty;
	private boolean						opened;
	private int							balance;
	/**
	 * Set by reset(false) and setSuppressNotify; while true, the next action-1 snapshot is not
	 * applied, and actions 1 and 6 clear it again.
	 */
	private boolean						suppressNotify;
	private GameSettings				storage;
	private Database					eventLog;
	private CurrencyBuy					tracker;
	private ArrayList balanceListeners		= new ArrayList();
	private ArrayList depletedListeners	= new ArrayList();
	/**
	 * Reason strings; entry i pairs with itemCounts[i], so both must be resized together.
	 */
	private ArrayList itemKeys;
	private int[]						itemCounts;

	// handled store message actions:
	// - 1 : balance snapshot
	// - 3 : credit or debit for an item
	// - 4 : spend
	// - 6 : balance set

	private CurrencyWallet(GameSettings cmgr, Database dispatch)
	{
		storage = cmgr;
		eventLog = dispatch;

		balance = cmgr.getStoredLetterCount();
		tracker = new CurrencyBuy();
		// The tracker is registered as the first balance listener, so it sees every later change.
		addBalanceListener(tracker);
		tracker.setWallet(this);

		opened = cmgr.hasOpenedCurrency();
		itemKeys = cmgr.getReasons();
		itemCounts = cmgr.getWorkingData();

		// keep the stored keys and counts the same length
		if (itemKeys.size() > itemCounts.length)
		{
			// The longer side is cut to the shorter one: 5 stored keys and 3 counts keep only the
			// first 3 keys.
			itemKeys = new ArrayList(itemKeys.subList(0, itemCounts.length));
		}
		else if (itemCounts.length > itemKeys.size())
		{
			int[] ourUsage = new int[itemKeys.size()];

			for (int i1 = 0; i1 < itemKeys.size(); i1++)
				ourUsage[i1] = itemCounts[i1];
			itemCounts = ourUsage;
		}
	}

	public static void init(GameSettings cmgr, Database dispatch)
	{
		// Later calls are ignored, so the settings and database from the first call stay in use.
		if (instance != null) return;
		instance = new CurrencyWallet(cmgr, dispatch);
	}

	public static CurrencyWallet getInstance()
	{
		return instance;
	}

	public static String formatCount(int balance)
	{
		// Values are truncated, not rounded: 1,500,000 gives "1M" and 25,999 gives "25K". The
		// checks are strict, so exactly 1,000,000 gives "1000K" and exactly 10,000 stays "10000".
		if (balance > 1000000) return Integer.toString(balance / 1000000) + "M";
		if (balance > 10000) return Integer.toString(balance / 1000) + "K";
		return Integer.toString(balance);
	}

	/**
	 * Listeners are called in the order they were added; spend and earn pass the signed change,
	 * while setBalance passes the new balance with check false.
	 */
	private void notifyBalance(int earned, boolean check)
	{
		for (int i1 = 0; i1 < balanceListeners.size(); i1++)
		{
			((BalanceListener) balanceListeners.get(i1)).onBalanceChanged(earned, check);
		}
	}

	/**
	 * Adds delta to the count kept for item, appending a new key at the end when the item is
	 * unknown and removing the entry once its count reaches exactly 0; a null item is ignored. For
	 * example, counts [4, 2] with delta -2 on the second key leave [4]. Keys are saved only when
	 * they changed, counts on every call.
	 */
	private void adjustItem(int delta, String item, boolean shown)
	{
		if (item == null) return;
		int pos = itemKeys.indexOf(item);

		// new item?
		if (pos == -1)
		{
			int[] resized = new int[itemCounts.length + 1];
			int i1;

			for (i1 = 0; i1 < itemCounts.length; i1++)
				resized[i1] = itemCounts[i1];
			itemCounts = resized;
			itemCounts[i1] = delta;

			itemKeys.add(item);

			dirty = true;
		}
		// remove?
		else if ((itemCounts[pos] += delta) == 0)
		{
			// Removing by value drops the first equal key, which is the one at pos because indexOf
			// found that one first.
			itemKeys.remove(itemKeys.get(pos));

			if (itemCounts.length != 1)
			{
				int i1, i2;
				int[] resized = new int[itemCounts.length - 1];

				for (i2 = i1 = 0; i1 < itemCounts.length; i1++)
				{
					if (i1 != pos)
					{
						resized[i2] = itemCounts[i1];
						i2++;
					}
				}
				itemCounts = resized;
			}
			else
			{
				// The last remaining entry shrinks to the shared EMPTY array.
				itemCounts = EMPTY;
			}

			dirty = true;
		}

		if (dirty)
		{
			storage.saveReasons(itemKeys);
			dirty = false;
		}
		storage.saveWorkingData(itemCounts);
	}

	@Override
	public void start()
	{
	}

	@Override
	public void stop()
	{
	}

	@Override
	public void onMessage(Message msg)
	{
		StoreMessage bmsg;
		int iid;

		// Only store messages with error code 0 are handled; failed ones leave the balance and
		// counts unchanged.
		if (msg.getType() != MessageType.ECOMMERCE) return;

		if (msg.getErrorCode() == 0)
		{
			iid = (bmsg = (StoreMessage) msg).getAction();

			// A non-push action-3 reply subtracts its amount, so a reason that was counted locally
			// with the same amount drops back to zero and is removed.
			if (iid == 3 && !msg.isPush())
			{
				adjustItem(-bmsg.getAmount(), bmsg.getReason(), true);
			}

			// Pushed action-3 and action-4 messages are applied like local earn and spend calls,
			// but with the send flag false, so no message goes back.
			if (iid == 3)
			{
				if (bmsg.isPush()) earn(bmsg.getAmount(), false, bmsg.getReason(), bmsg.getDetail(), false, null);
			}
			else if (iid == 4)
			{
				if (bmsg.isPush()) spend(bmsg.getAmount(), false, bmsg.getReason(), null, false);
			}
			else if (iid == 6)
			{
				// Action 6 replaces the balance unconditionally.
				setBalance(bmsg.getBalance());
				suppressNotify = false;
			}
			else if (iid == 1)
			{
				// A snapshot can only raise the balance: with local 50, reported 80 and stored 40
				// the balance becomes 80, but a reported 30 is ignored.
				if (!suppressNotify && balance < bmsg.getBalance())
				{
					// only take the snapshot while the stored count is
					// not above either the current or the reported balance
					if (storage.getStoredLetterCount() <= balance && storage.getStoredLetterCount() <= bmsg.getBalance())
					{
						setBalance(bmsg.getBalance());
					}
				}
				suppressNotify = false;
			}
		}
	}

	public interface BalanceListener
	{
		void onBalanceChanged(int delta, boolean shown);
	}

	public interface DepletedListener
	{
		void onDepleted();
	}

	public void addBalanceListener(BalanceListener svc)
	{
		balanceListeners.add(svc);
	}

	public void addDepletedListener(DepletedListener svc)
	{
		depletedListeners.add(svc);
	}

	public void spend(int value, boolean e2, String item, String bucket, boolean shown)
	{
		if (value == 0) return;
		// Nothing is spent while the active game is running, and a zero value does nothing.
		if (ScreenHolder.instance.getActiveGameView().getActiveGame() != null && ScreenHolder.instance.getActiveGameView().getActiveGame().isRunning()) return;

		int wvalue = value * -1;

		// No lower bound is applied, so the balance may go negative.
		balance -= value;
		int iid = IdentificationManager.getInstance().getStatus();

		storage.saveEncodedWordCount(balance);

		// When e2 is set, the spend is also counted against item and reported to the store as a
		// negative action-3 amount.
		if (e2)
		{
			adjustItem(wvalue, item, false);

			StoreMessage spend = new StoreMessage(iid, 3, wvalue, item);
			eventLog.send(spend);
		}

		if (bucket != null)
		{
			if (shown)
			{
				// The bucket name gets the app settings name and an underscore in front.
				bucket = Settings.getAppSettings().name + "_" + bucket;
			}

			AppHost.instance.getCache().setIntEventProperty(bucket, item, value);
		}
		notifyBalance(wvalue, true);

		// Depleted listeners fire on every spend that leaves the balance at or below zero, not
		// only the first one.
		if (balance <= 0)
		{
			for (DepletedListener itor : (ArrayList<DepletedListener>) depletedListeners)
			{
				itor.onDepleted();
			}
		}
	}

	public void openPack(BaseScreen panel)
	{
		tracker.setParent(panel);
		ScreenHolder.instance.setMainView(tracker);

		// The opened flag is stored and logged only the first time.
		if (opened == false)
		{
			opened = true;
			storage.markCurrencyOpened();
			AppHost.instance.getCache().logGameEvent("has_opened_pack_currency");
		}
	}

	public int getBalance()
	{
		return balance;
	}

	public String getBalanceText()
	{
		CurrencyWallet scu = CurrencyWallet.getInstance();
		int total = scu.getBalance();

		// Same thresholds as formatCount, applied to the shared instance's balance.
		if (total > 1000000) return Integer.toString(total / 1000000) + "M";
		else if (total > 10000) return Integer.toString(total / 1000) + "K";
		else return Integer.toString(total);
	}

	public int getItemCount(int a, int b)
	{
		return tracker.amountAt(a, b);
	}

	public void earn(int delta, boolean earn, String payload, String next, boolean bonus, ItemProgress state)
	{
		if (delta == 0) return;
		if (ScreenHolder.instance.getActiveGameView().getActiveGame() != null && ScreenHolder.instance.getActiveGameView().getActiveGame().isRunning()) return;

		balance += delta;
		// bonus decides whether the amount is counted for payload; earn decides whether it is sent
		// to the store and logged.
		if (bonus) adjustItem(delta, payload, false);
		storage.saveEncodedWordCount(balance);

		if (earn)
		{
			int iid = IdentificationManager.getInstance().getStatus();
			StoreMessage sym = new StoreMessage(iid, 3, delta, payload);
			sym.setDetail(next);
			eventLog.send(sym);

			String vkey = payload;

			// BONUS reasons are reported without their last '-' suffix
			if (vkey.startsWith("BONUS"))
			{
				// A BONUS reason is cut at its last dash, so "BONUS-daily-3" is logged as
				// "BONUS-daily".
				int j1 = vkey.lastIndexOf('-');
				if (j1 > 0) vkey = vkey.substring(0, j1);
			}
			String prim = state != null ? state.getSettingsKey() : null;

			String key = prim != null ? prim + "_" + vkey : vkey;

			AppHost.instance.getCache().setIntEventProperty(key, vkey, delta);
		}
		notifyBalance(delta, true);

		// Only EARN and BONUS reasons add to the item progress.
		if (state != null && ("EARN".equals(payload) || payload.startsWith("BONUS")))
		{
			state.addExtraPoints(delta);
		}
	}

	public void earnWithDetails(int delta, String reason, String extParam1, String extParam2, String extParam3, String extParam4, long recordedAt)
	{
        // Unlike earn, there is no zero or running-game check, and the amount is always counted,
        // sent with its extra fields and logged under reason.
        balance += delta;
		adjustItem(delta, reason, false);
		storage.saveEncodedWordCount(balance);

		int iid = IdentificationManager.getInstance().getStatus();
		StoreMessage sym = new StoreMessage(iid, 3, delta, reason);
		sym.setSource(extParam2);
		sym.setDetail(extParam3);
		sym.setToken(extParam4);
		sym.setTimestamp(recordedAt);
		sym.setOfferId(extParam1);
		eventLog.send(sym);

		AppHost.instance.getCache().setIntEventProperty(reason, reason, delta);

		notifyBalance(delta, true);
	}

    public void sendSnapshot(boolean compress)
	{
		int iid = IdentificationManager.getInstance().getStatus();
		// compress sends action 6, otherwise action 1; in onMessage a reply with action 6 always
		// sets the balance and one with action 1 may only raise it.
		StoreMessage sym = new StoreMessage(iid, compress ? 6 : 1);
		sym.setBalance(balance);

		eventLog.send(sym);
	}

	public void reset(boolean keys)
	{
		int iid = IdentificationManager.getInstance().getStatus();

		if (keys)
		{
			// Drops every pending reason, saves the empty state and requests an action-6 snapshot.
			itemKeys.clear();
			itemCounts = EMPTY;
			storage.saveReasons(itemKeys);
			storage.saveWorkingData(itemCounts);
			sendSnapshot(true);
		}
		else
		{
			if (itemKeys.size() > 0)
			{
				// Each pending reason is resent with its count, and suppressNotify makes onMessage
				// skip the next action-1 snapshot.
				for (int i1 = 0; i1 < itemKeys.size(); i1++)
				{
					eventLog.send(new StoreMessage(iid, 3, itemCounts[ i1], (String) itemKeys.get(i1)));
				}
				suppressNotify = true;
			}
			sendSnapshot(false);
		}
	}

	public void removeBalanceListener(BalanceListener svc)
	{
		balanceListeners.remove(svc);
	}

	public void removeDepletedListener(CurrencyWallet.DepletedListener svc)
	{
		depletedListeners.remove(svc);
	}

	public void setBalance(int bal)
	{
		balance = bal;
		storage.saveEncodedWordCount(balance);

		// Listeners receive the new balance itself, not a difference, with check false.
		notifyBalance(bal, false);
	}

	public void setSuppressNotify(boolean shown)
	{
		suppressNotify = shown;
	}

	public void setItemLevel(int quantity, int price)
	{
		tracker.selectOffer(quantity, price);
	}
}
