/*
 * Supporter setting entry: with in-app support, a click opens the supporter screen and the summary
 * shows a supporter text. Otherwise the click opens the store's subscription page on Android or
 * iOS and does nothing on other platforms.
 */
package app.settings;

import app.advert.AppHost;
import app.advert.Platform;
import app.advert.StringIds;
import app.settings.Settings;
import app.review.BecomeSupporterScreen;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;

public class SubscriptionItem extends BaseSettingItem {

	@Override
	public void onClick() {
		if (Settings.inAppSupport)
			BecomeSupporterScreen.show(ScreenHolder.instance.getMainView());
		else {
			Platform platform = AppHost.instance.getPlatform();
			if (platform == Platform.ANDROID) {
				UrlBuilder.open("https://play.google.com/store/account/subscriptions", "manage_subscription");
			} else if (platform == Platform.IOS)
				UrlBuilder.open("http://appstore.com/exampledev", "manage_subscription");
		}
	}

	@Override
	public String getSummary() {
		return Settings.inAppSupport ? AppHost.instance.getString(StringIds.supporterSummary) : "";
	}

	@Override
	public double getDiscount() {
		// Tablets get 0.5 when there is no main view or the main view is a dialog; every other
		// case keeps 0.65.
		if (AppHost.instance.getDisplay().isTablet()) {
			BaseScreen screen = ScreenHolder.instance.getMainView();
			if (screen == null || screen.isDialog())
				return 0.5;
		}
		return 0.65;
	}

}
