package app.dictionary;

import app.config.AppSettings;
import app.settings.Settings;

import java.util.ArrayList;

/**
 * Knows the dictionaries built into the app and which dictionary is selected. This build carries
 * one built-in dictionary, in the app's language; it is selected until another is chosen.
 */
public class DictionaryManager {
	private static DictionaryManager instance;

	private ArrayList dictionaries;
	private Dictionary selected;

	public static DictionaryManager getInstance() {
		if (instance == null)
			instance = new DictionaryManager();
		return instance;
	}

	/** The built-in dictionaries, the primary one first. */
	public ArrayList getDictionaries() {
		if (dictionaries == null) {
			AppSettings settings = Settings.getAppSettings();
			DataInfo info = new DataInfo();
			info.setLanguageCode(settings.languageCode);
			Dictionary builtIn = new Dictionary(settings);
			builtIn.setDataInfo(info);
			builtIn.setStorage(StorageKind.BuiltIn);
			builtIn.setArchiveName(Dictionary.archiveFileName(settings, settings.languageCode));
			dictionaries = new ArrayList();
			dictionaries.add(builtIn);
		}
		return dictionaries;
	}

	public Dictionary getSelected() {
		if (selected == null)
			selected = (Dictionary) getDictionaries().get(0);
		return selected;
	}

	public void setSelected(Dictionary dictionary) {
		selected = dictionary;
	}

	/** The selected dictionary once it has been read, else null. */
	public Dictionary getCurrentDictionary() {
		return selected != null && selected.isLoaded() ? selected : null;
	}
}
