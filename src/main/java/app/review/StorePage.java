/*
 * Abstract store screen that routes pack taps either to playing, downloading or buying, and
 * refreshes its balance header and pack list when wallet or purchase callbacks arrive.
 * onPackClicked records the tapped group and index in itemHost and selectedIndex before handing
 * off to the PackScreen. Later callbacks (getCurrentPack, markUnlocked, refreshPacks) act on that
 * stored selection. header, content and listAdapter are not assigned in this class and must be set
 * before drawing, touch or refresh calls reach them.
 */
package app.review;

import app.book.ConnectionInfo;
import app.book.CurrencyWallet;
import app.book.CurrencyWallet.BalanceListener;
import app.book.Database;
import app.book.IdentificationManager;
import app.book.PurchaseManager.RefreshListener;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.ComboBox;
import app.bonus.Bonus;
import app.review.PackShopView.Listener;
import app.review.PackShopView.PackGroup;
import app.screen.BaseGameView;
import app.screen.MainMenu;
import app.screen.ScreenHolder;
import app.config.CharTypes;
import app.settings.Settings;
import app.ui.LinearLayoutPanel;

public abstract class StorePage extends MainMenu implements Listener,
		IdentificationManager.Listener, BalanceListener, RefreshListener,
		PackNavigator {
	protected BaseGameView parent2;
	protected ComboBox header;
	String title;
	protected LinearLayoutPanel content;
	protected PackShopView listAdapter;
	protected PackScreen itemController;
	private Database purchaseManager;
	private int selectedIndex;
	private PackGroup itemHost;

	/**
	 * The second argument is kept as title and also passed to PackScreen, which receives this page
	 * twice for two listener roles.
	 */
	public StorePage(BaseGameView parent, String musicId) {
		super("StorePage", parent);
		this.title = musicId;
		this.purchaseManager = parent.getStore();
		this.parent2 = parent;
		this.itemController = new PackScreen(parent, this.purchaseManager, this,
				this, musicId);
	}

	@Override
	public void refreshPacks() {
		if (itemHost != null) {
			itemHost.updatePackViews();
		}
	}

	@Override
	public void onBalanceChanged(int newBal, boolean isFreePurchase) {
		if (ScreenHolder.instance.getMainView() != this) {
			return;
		}
		commitChanges();
		ScreenHolder.instance.refreshLayout();
	}

	/**
	 * Dereferences itemHost without a check, so it needs a prior onPackClicked that took the
	 * download or purchase branch.
	 */
	@Override
	public Bonus getCurrentPack() {
		return (Bonus)itemHost.getPacks().get(selectedIndex);
	}

	@Override
	public void markUnlocked(Bonus pu, boolean flag) {
		listAdapter.setPackFlag(pu, flag);
		itemHost.refreshPackAt(selectedIndex);
	}

	public PackScreen getItemController() {
		return itemController;
	}

	public void setPurchaseManager(Database purchaseManager) {
		// Only affects insertRecord here; itemController keeps the Database it was built with.
		this.purchaseManager = purchaseManager;
	}

	@Override
	public void notifyStart(int state) {
	}

	@Override
	public void onTouch(TouchEvent touchEvent) {
		content.onTouch(touchEvent);
	}

	@Override
	public void draw(Renderer gc) {
		super.draw(gc);
		content.draw(gc);
	}

	@Override
	public void goBack() {
		goBack2();
	}

	/**
	 * Four outcomes: owned, downloaded and holding more than one game shows the game list; owned
	 * and downloaded with one or no games records a play directly, passing the pack id twice;
	 * owned but not downloaded starts a download with 5 when the app's code is extended, else 4;
	 * not owned goes to the purchase flow.
	 */
	@Override
	public void onPackClicked(PackGroup adapter, int index) {
		Bonus pack = (Bonus) adapter.getPacks().get(index);
		if (this.listAdapter.hasPack(pack)) {
			if (pack.isDownloaded()) {
				if (pack.getGameCount() > 1)
					parent2.showPackGames(pack, this);
				else {
					this.purchaseManager.insertRecord(Settings.getGameInfo().id, Settings
							.getAppSettings().name, null, pack.getId(), pack.getId(), 0);
				}
			} else {
				this.itemHost = adapter;
				this.selectedIndex = index;
				this.itemController.startDownload(pack,
						CharTypes.isExtended(Settings.getAppSettings().code) ? 5 : 4);
			}
		} else {
			this.itemHost = adapter;
			this.selectedIndex = index;
			itemController.onPackSelected(pack);
		}
	}

	@Override
	public void setPosition(int w, int h) {
		super.setPosition(w, h);
		content.setPosition(w, h);
	}

	@Override
	public void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);
		// The header text is refreshed before content is resized.
		commitChanges();
		this.content.onSizeChanged(w, h);
	}

	@Override
	public void refreshScreen() {
	}

	@Override
	public boolean isExcluded(Bonus item) {
		return false;
	}

	@Override
	public void notifyEnd(ConnectionInfo body) {
	}

	@Override
	public void commitChanges() {
		header.setDisplayText(CurrencyWallet.getInstance().getBalanceText());
	}

	/**
	 * Groups are always rebuilt so the data stays current even off screen, but pages and layout
	 * are redone only while this page is the main view.
	 */
	@Override
	public void onRefresh() {
		listAdapter.rebuildGroups();
		if (ScreenHolder.instance.getMainView() == this) {
			listAdapter.rebuildPages();
			ScreenHolder.instance.refreshLayout();
		}
	}
}
