/*
 * Opens the shared text page screen with either the terms or the privacy policy, makes the given
 * screen its parent, and sets it as the main view. When the host is online the page shows a link;
 * for terms, Settings.loginProvider picks the per-store page, and any provider other than the two
 * listed gets the third store name. Offline, a message is shown instead.
 */
package app.screen;

import app.advert.AppHost;
import app.settings.Settings;
import app.view.TextPageScreen;

public abstract class LegalPages {

	public static void show(BaseScreen screen, boolean terms) {
		TextPageScreen view = TextPageScreen.getInstance(ScreenHolder.instance.getDefaultView());
		String store;
		view.setParent(screen);

		if (terms) {
			switch (Settings.loginProvider) {
			case AMAZON:
				store = "amazon";
				break;
			case GOOGLE:
				store = "google";
				break;
			default:
				store = "apple";
			}

			if (AppHost.instance.isConnected()) {
				view.showLink("Quillmark Terms and Conditions", "http://apps.quillmark.example/privacy/quillmark_terms_and_conditions_" + store + ".html");
			} else {
				view.showMessage("Quillmark Terms and Conditions", "You need to be on the internet to read the Quillmark terms and conditions", null);
			}
		} else if (AppHost.instance.isConnected()) {
			view.showLink("Quillmark Privacy Policy", "http://apps.quillmark.example/privacy/quillmark_privacy_policy.html");
		} else {
			view.showMessage("Quillmark Privacy Policy", "You need to be on the internet to read the Quillmark privacy policy", null);
		}

		view.display();
		ScreenHolder.instance.setMainView(view);
	}
}
