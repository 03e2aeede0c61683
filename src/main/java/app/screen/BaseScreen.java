/*
 * Base for screens that host a promo area. addToLayout adds a banner and a promo view to a given
 * layout, marks the screen ready and registers it with AppHost for state changes, but skips all of
 * this on small phones or when Settings.promoEnabled is off. After that, refreshState chooses
 * which of the two ad views shows for whichever screen ScreenHolder reports as its main view, and
 * relayouts only when that view's visibility changes. onStart and onStop notify the registered
 * VisibilityListeners, and onStart refreshes the ad state first. Subclasses override isBusy and
 * isLocked to hide the promo area.
 */
package app.screen;

import app.advert.AdvertHandler;
import app.advert.AppHost;
import app.advert.DeviceInfo;
import app.advert.Platform;
import app.advert.PromoView;
import app.advert.StateListener;
import app.hangman.ui.Component;
import app.graphics.Renderer;
import app.graphics.SoftKey;
import app.ui.LinearLayoutPanel;
import app.view.AdBanner;
import app.view.VisibilityListener;
import app.settings.Settings;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseScreen extends Component implements StateListener {

	/**
	 * Raw list of VisibilityListener objects. addListener appends without checking, so a listener
	 * added twice is notified twice.
	 */
	private ArrayList listeners = new ArrayList();

	/**
	 * Returned by getName: the app settings prefix, an underscore and the given name, or just the
	 * name when no app settings exist.
	 */
	private String prefixedName;

	private Platform platform;
	/**
	 * Set only by addPanels. Until then refreshIfActive does nothing, isConnected is false, and
	 * refreshState computes the promo area as hidden.
	 */
	private boolean ready;

	///////////////////////////////////////////////////
	//
	// Public Methods
	//
	///////////////////////////////////////////////////

	public BaseScreen(String name) {
		super(null);
		setName(name);
	}

	public void onShown() {
		// Do nothing
	}

	public void onHidden() {
		// Do nothing
	}

	public void removeListener(VisibilityListener listener) {
		listeners.remove(listener);
	}

	public String getName() {
		return prefixedName;
	}

	/**
	 * The menu screen to go back to from this screen; null: the home view.
	 */
	public MainMenu getMainMenu() {
		return null;
	}
	
	public boolean isVisibleNow() {
		// True for portrait or square sizes, so 480 wide by 800 high gives true and 800 by 480
		// gives false. refreshState passes this to the banner's isActiveFor.
		return height >= width;
	}

	public boolean isConnected() {
		// Needs promos enabled, the panels added, and the banner for this screen reporting that it
		// is showing.
		return Settings.promoEnabled && ready && ((AdBanner.create(this)).isShowing());
	}
	
	/**
	 * Whether this screen is shown as a dialog over another; plain screens are not.
	 */
	public boolean isDialog() {
		return false;
	}

	public boolean onKeyPressed(SoftKey softKey) {
		return false;
	}

	public void drawChild(Renderer renderer, Component src) {
		// Limits drawing to the bounds of src, draws this component through the superclass draw,
		// then ends the clip.
		renderer.clipRect(src.getX(), src.getY(), src.getWidth(), src.getHeight());
		super.draw(renderer);
		renderer.end();
	}

	///////////////////////////////////////////////////
	//
	// Protected Methods
	//
	///////////////////////////////////////////////////

	protected boolean isBusy() {
		return false;
	}

	protected boolean isLocked() {
		return false;
	}

	@Override
	public void onStop() {
		// Tells each listener, in registration order, that the screen is no longer visible.
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			VisibilityListener listener = (VisibilityListener) i.next();
			listener.onVisibilityChanged(false);
		}
	}

	@Override
	public void onStart() {
		// Ad state is recomputed before listeners hear that the screen became visible.
		refreshState();

		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			VisibilityListener listener = (VisibilityListener) i.next();
			listener.onVisibilityChanged(true);
		}
	}

	@Override
	public void onSizeChanged(int maxWidth, int maxHeight) {
		super.onSizeChanged(maxWidth, maxHeight);

		// Refreshes only once the ad system reports ready, so a size change during startup leaves
		// the ad views alone.
		if (AppHost.instance.getConfig().isAdSystemReady()) {
			refreshState();
		}
	}

	@Override
	public void onStateChanged(boolean visible) {
		// Only the current main view reacts: it asks for ads to load, sets its banner to the
		// reported visibility and relayouts.
		if (ScreenHolder.instance.getMainView() == this) {
			AppHost.instance.getConfig().loadAds(true);
			AdBanner.create(this).setVisible(visible);
			ScreenHolder.instance.refreshLayout();
		}
	}

	protected void refreshState() {
		// Any other screen returns at once, so only the main view drives the shared promo view.
		if (ScreenHolder.instance.getMainView() != this) return;

		AdvertHandler helper = AppHost.instance.getConfig();

		AdBanner bannerView = AdBanner.create(this);
		bannerView.refresh();

		PromoView adView = helper.getAdHelper();
		// Visible needs the panels added, no busy state and promos enabled. isLocked then forces
		// it to hidden.
		boolean visible = ready && !isBusy() && Settings.promoEnabled;

		if (isLocked()) {
			visible = false;
		}

		boolean oldState;
		// && binds tighter than ||, so the banner is used when ads can show while the host is
		// offline, or when the banner is active for the current orientation. Otherwise the promo
		// view is used. The view not chosen is always hidden, and oldState holds the chosen view's
		// prior state.
		if (helper.canShowAds() && !AppHost.instance.isConnected() || bannerView.isActiveFor(isVisibleNow())) {
			oldState = bannerView.isShowing();
			bannerView.setShowing(visible);
			adView.setVisible(false);
		} else {
			oldState = adView.isVisible();
			bannerView.setShowing(false);
			adView.setVisible(visible);
		}

		// Unchanged visibility needs no relayout and only redispatches the touch target. For
		// example, shown before and still visible gives oldState == visible, so refreshLayout is
		// skipped.
		if (oldState == visible) {
			ScreenHolder.instance.dispatchTouchTarget(this);
		} else {
			ScreenHolder.instance.refreshLayout();
		}
	}

	public void addToLayout(LinearLayoutPanel layout, boolean promoEnabled) {
		DeviceInfo info = AppHost.instance.getDisplay();
		
		// Small phones and disabled promos get no panels, so ready stays false and later refresh
		// calls stay inert.
		if (!Settings.promoEnabled || info.screenSize == DeviceInfo.ScreenSize.SMALL_PHONE) {
			return;
		}

		addPanels(layout, promoEnabled);
	}

	public void addListener(VisibilityListener listener) {
		listeners.add(listener);
	}

	public void refreshIfActive() {
		if (Settings.promoEnabled && ready) {
			refreshState();
		}
	}

	public void setName(String name) {
		if (Settings.getAppSettings() != null) {
			this.prefixedName = Settings.getAppSettings().prefix + "_" + name;
		} else {
			this.prefixedName = name;
		}
	}

	private void addPanels(LinearLayoutPanel layout, boolean warnings) {
		// The platform and ready flag are set before the views are built.
		platform = AppHost.instance.getPlatform();
		ready = true;

		AdvertHandler advertHandler = AppHost.instance.getConfig();
		AdBanner bannerView = AdBanner.create(this);
		bannerView.init();

		PromoView adView = advertHandler.getAdHelper();

		layout.addChild(bannerView, -1, 2);

		DeviceInfo info = AppHost.instance.getDisplay();
		int baseHeight = 0;
		// warnings, the promoEnabled argument of addToLayout, picks the portrait height and the
		// subscribed override; otherwise the landscape height and the free override are used. On
		// iOS the width override is -1, and elsewhere it is the device width for that orientation.
		if (warnings) {
			baseHeight = info.toDp(info.portraitHeight);
			adView.setSubscribedOverride(platform != Platform.IOS ? info.portraitWidth : -1);
		} else {
			baseHeight = info.toDp(info.landscapeHeight);
			adView.setFreeOverride(platform != Platform.IOS ? info.landscapeWidth : -1);
		}
		layout.addChild(adView, baseHeight, 2);
		// Registering last means onStateChanged arrives only after both views are in the layout.
		AppHost.instance.addStateListener(this);
	}
}
