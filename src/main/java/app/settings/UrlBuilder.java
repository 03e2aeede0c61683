package app.settings;

import app.advert.Action;
import app.advert.AppHost;
import app.config.LoginProvider;
import app.screen.ScreenHolder;

/**
 * Store links for an app, and opening a web address from the app.
 */
public class UrlBuilder {

	/**
	 * The store page for a store id: the web page when web is set, else the store app's own link.
	 * Apple links use the numeric app id. A full address passed as the id is returned as it is.
	 */
	public static String build(LoginProvider store, boolean web, String storeId, int appId) {
		if (storeId.indexOf("://") >= 0) {
			return storeId;
		}
		switch (store) {
		case AMAZON:
			return web ? "https://www.amazon.com/gp/mas/dl/android?p=" + storeId : "amzn://apps/android?p=" + storeId;
		case APPLE:
			return "https://apps.apple.com/app/id" + appId;
		default:
			return web ? "https://play.google.com/store/apps/details?id=" + storeId : "market://details?id=" + storeId;
		}
	}

	/**
	 * Opens the address and logs the opening under the given tag.
	 */
	public static void open(String url, String tag) {
		AppHost.instance.getCache().logEvent("open_url", tag);
		AppHost.instance.performAction(ScreenHolder.instance.getActivity(), Action.FOLLOW_URL, new String[] { url });
	}
}
