package app.dictionary;

import app.puzzle.ui.ConsentHandler;
import app.puzzle.ui.DictionaryHost;
import app.screen.BaseScreen;

/**
 * Gets the asking screen a dictionary: the current one when it is of the wanted language,
 * otherwise the dictionary page loads the wanted one (downloading it first if it is not on the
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
	 * @param languageCode the wanted language; null for the selected dictionary's
	 */
	public void open(String languageCode) {
		DictionaryManager manager = DictionaryManager.getInstance();
		if (languageCode == null)
			languageCode = manager.getSelected().getDataInfo().getLanguageCode();
		Dictionary current = manager.getCurrentDictionary();
		if (current != null && current.getDataInfo().getLanguageCode().equals(languageCode)) {
			controller.onSaved(current, false);
			return;
		}
		controller.createPage(host, this);
		controller.filterBy(languageCode);
	}

	@Override
	public void onLoadStarted() {
	}

	@Override
	public void onDictionaryChanged(Dictionary dictionary, boolean changed) {
		controller.onSaved(dictionary, changed);
	}
}
