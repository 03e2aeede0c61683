package app.view;

import app.advert.AppHost;
import app.advert.DeviceInfo;
import app.hangman.ui.Component;
import app.screen.BaseScreen;

import java.util.HashMap;

/**
 * A screen's banner ad slot. The banner itself is a platform view outside the drawn screen, so the
 * slot takes no room in the screen's layout; it asks the advert handler to load and show the
 * banner and tells the screen whether a banner is up. Each screen has one slot.
 */
public class AdBanner extends Component {

	private static final HashMap<BaseScreen, AdBanner> banners = new HashMap<BaseScreen, AdBanner>();

	private boolean showing;

	private AdBanner(BaseScreen screen) {
		super(screen);
	}

	public static AdBanner create(BaseScreen screen) {
		AdBanner banner = banners.get(screen);
		if (banner == null) {
			banner = new AdBanner(screen);
			banners.put(screen, banner);
		}
		return banner;
	}

	/**
	 * Requests the first banner.
	 */
	public void init() {
		AppHost.instance.getConfig().loadBannerIfEnabled();
	}

	/**
	 * Brings up the banner of the current orientation.
	 */
	public void refresh() {
		AppHost.instance.getConfig().resetBannerIfAllowed();
	}

	public boolean isShowing() {
		return showing;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
		if (showing) {
			AppHost.instance.getConfig().showBannerIfAllowed();
		}
	}

	/**
	 * Whether a banner has loaded for the orientation: the ad code records each orientation's
	 * banner size once it knows it.
	 */
	public boolean isActiveFor(boolean portrait) {
		DeviceInfo info = AppHost.instance.getDisplay();
		return (portrait ? info.portraitHeight : info.landscapeHeight) > 0;
	}
}
