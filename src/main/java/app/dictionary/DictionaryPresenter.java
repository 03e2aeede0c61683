package app.dictionary;

import app.puzzle.ui.ConsentHandler;
import app.puzzle.ui.DictionaryHost;
import app.puzzle.ui.PageLifecycle;
import app.advert.AdTask;
import app.advert.AppHost;
import app.lang.LanguageManager;
import app.popup.ChoicePopup;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;
import app.strings.DictionaryStrings;

/**
 * Gets the asking screen a dictionary: the current one when it is of the wanted language,
 * otherwise the dictionary page, shown over the asking screen, loads the wanted one (downloading it first if it is not on the
 * device). The controller then hands it on.
 */
public class DictionaryPresenter implements DictionaryHost {
	private BaseScreen host;
	private ConsentHandler controller;

	public DictionaryPresenter(BaseScreen host, ConsentHandler controller) {
		this.host = host;
		this.controller = controller;
	}

	/**
	 * @param languageCode the wanted language; null for the game language's
	 */
	public void open(String languageCode) {
		DictionaryManager manager = DictionaryManager.getInstance();
		if (languageCode == null)
			languageCode = LanguageManager.currentLangCode();
		Dictionary current = manager.getCurrentDictionary();
		if (current != null && current.getDataInfo().getLanguageCode().equals(languageCode)) {
			controller.onSaved(current, false);
			return;
		}
		// The dictionary page shows over the asking screen, which it goes back to; it opens once
		// the asking screen has been shown and a question over it (the tutorial prompt) answered.
		final GameScreen page = new GameScreen("Dictionaries", host) {
			// Left with Back before a dictionary is chosen (a download failed): the request ends once
			// the asking screen is back, so its next request opens the page again.
			protected void goBack2() {
				super.goBack2();
				((PageLifecycle) controller).dismiss();
			}
		};
		page.setProgress(DictionaryStrings.MANAGE_TITLE);
		page.setContent(controller.createPage(page, this));
		final String wanted = languageCode;
		AppHost.instance.startTimer(new AdTask() {
			public void execute() {
				if (ScreenHolder.instance.getPopup() != null && ScreenHolder.instance.getPopup().getClass() == ChoicePopup.class) {
					AppHost.instance.startTimer(this, 200, true);
					return;
				}
				ScreenHolder.instance.setMainView(page);
				controller.filterBy(wanted);
			}
		}, 0, true);
	}

	@Override
	public void onLoadStarted() {
	}

	@Override
	public void onDictionaryChanged(Dictionary dictionary, boolean changed) {
		controller.onSaved(dictionary, changed);
	}
}
