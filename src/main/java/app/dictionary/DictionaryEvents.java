/*
 * Sends an analytics event named dictionary_selected, with the chosen language code and storage
 * kind joined by an underscore, through one lazily made shared instance.
 */
package app.dictionary;

import app.advert.AppHost;

/**
 * Reports dictionary choices to the app's analytics.
 */
public class DictionaryEvents {
	private static DictionaryEvents instance;

	public static DictionaryEvents getInstance() {
		if (instance == null)
			instance = new DictionaryEvents();
		return instance;
	}

	public void notifySelected(DictionarySelection selection) {
		AppHost.instance.getCache().logEvent("dictionary_selected", selection.languageCode + "_" + selection.storage);
	}
}
