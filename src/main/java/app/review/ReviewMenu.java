package app.review;

import app.advert.Action;
import app.advert.AppHost;
import app.advert.StringIds;
import app.config.AppSettings;
import app.config.LoginProvider;
import app.hangman.ui.ClickListener;
import app.hangman.ui.InteractiveWidget;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.LegalPages;
import app.screen.ScreenHolder;
import app.settings.Settings;
import app.settings.UrlBuilder;
import app.ui.ButtonRow;

/**
 * The company's page, "More games": the maker's other apps (the app list the promotion card reads,
 * Settings' games), each opening its store page, then its privacy policy and its terms and
 * conditions, each opened as a text page. Back returns to the screen it was opened from.
 */
public class ReviewMenu extends GameScreen {

	public ReviewMenu(String name, BaseScreen parent) {
		super(name, parent);
	}

	public void buildContent() {
		setProgress(StringIds.weltevia);
		int games = Settings.allGameIds.length;
		int[] labels = new int[games + 2];
		ClickListener[] actions = new ClickListener[games + 2];
		for (int i = 0; i < games; i++) {
			// A game's title is text 2 + 2 * its index (AppSettings.getTitle).
			labels[i] = 2 + 2 * Settings.getAppIndex(Settings.allGameIds[i]);
			actions[i] = new StorePageAction(Settings.getAppSettings(Settings.allGameIds[i]));
		}
		labels[games] = StringIds.PRIVACY_POLICY;
		labels[games + 1] = StringIds.TERMS_AND_CONDITIONS;
		actions[games] = new LegalPageAction(false);
		actions[games + 1] = new LegalPageAction(true);
		ButtonRow buttons = new ButtonRow(this, labels, actions);
		buttons.setVertical(true);
		setContent(buttons);
	}

	/** Opens the app's store page, as the promotion card's download button does. */
	private class StorePageAction implements ClickListener {
		private final AppSettings app;

		StorePageAction(AppSettings app) {
			this.app = app;
		}

		@Override
		public void onClick(InteractiveWidget widget) {
			LoginProvider store = Settings.loginProvider;
			String url = UrlBuilder.build(store, false, app.getStoreLink(store, true), app.id);
			AppHost.instance.performAction(ScreenHolder.instance.getActivity(), Action.FOLLOW_URL, new String[] { url });
		}
	}

	private class LegalPageAction implements ClickListener {
		private final boolean terms;

		LegalPageAction(boolean terms) {
			this.terms = terms;
		}

		@Override
		public void onClick(InteractiveWidget widget) {
			LegalPages.show(ReviewMenu.this, terms);
		}
	}
}
