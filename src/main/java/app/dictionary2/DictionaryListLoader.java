/*
 * Scans the storage root folder for dictionary archives and turns each one whose language is not
 * yet listed into an SD-card dictionary row; delete removes such a row's file. collect rebuilds
 * the expected archive name from each file's language prefix, and uses hasLanguage to skip
 * languages the given rows or the manager's built-in list already have.
 */
package app.dictionary2;

import app.advert.AppHost;
import app.config.AppSettings;
import app.dictionary.DataInfo;
import app.dictionary.Dictionary;
import app.dictionary.DictionaryManager;
import app.dictionary.StorageKind;
import app.lang.LanguageManager;
import app.settings.Settings;
import core.StorageRoot;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the downloaded dictionaries in the dictionary folder: the archives named as
 * Dictionary.archiveFileName names them, "<language>_<edition>_0NN.zip".
 */
public class DictionaryListLoader
{
	private StorageRoot storage;

	public DictionaryListLoader(StorageRoot storage)
	{
		this.storage = storage;
	}

	/**
	 * Adds a row (rank 3, SD card) for each archive whose language neither rows nor the manager's
	 * built-in dictionaries have yet.
	 */
	public void collect(ArrayList rows, DictionaryManager manager)
	{
		String path = storage.getRootPath();
		File[] files = path == null ? null : new File(path).listFiles();
		if (files == null)
			return;
		AppSettings settings = Settings.getAppSettings();
		for (File file : files)
		{
			String name = file.getName();
			int cut = name.indexOf('_');
			// A file counts only when its name before the first underscore, taken as a language
			// code, rebuilds exactly its own name; a name that starts with '_' or has none is
			// skipped.
			if (cut <= 0 || !name.equals(Dictionary.archiveFileName(settings, name.substring(0, cut))))
				continue;
			String languageCode = name.substring(0, cut);
			// Checking rows as well means that a second archive of a language already added in
			// this loop is skipped.
			if (hasLanguage(rows, languageCode) || hasLanguage(manager.getDictionaries(), languageCode))
				continue;

			DataInfo info = new DataInfo();
			info.setLanguageCode(languageCode);
			info.setSize(file.length());
			Dictionary dict = new Dictionary(settings);
			dict.setDataInfo(info);
			dict.setStorage(StorageKind.SDCard);
			dict.setFile(file);
			dict.setRank(3);
			String label = AppHost.instance.getString(LanguageManager.getInstance().findSpec(languageCode).getNameResId());
			dict.setLabel(label, LanguageManager.getInstance().findSpec(Settings.systemLanguage));
			rows.add(dict);
		}
	}

	public void delete(Dictionary dict)
	{
		// The size is set to zero only when the file was actually removed.
		if (dict.getFile() != null && dict.getFile().delete())
			dict.getDataInfo().setSize(0);
	}

	private static boolean hasLanguage(ArrayList dictionaries, String languageCode)
	{
		for (Object item : dictionaries)
		{
			DataInfo info = ((Dictionary) item).getDataInfo();
			if (info != null && languageCode.equals(info.getLanguageCode()))
				return true;
		}
		return false;
	}
}
