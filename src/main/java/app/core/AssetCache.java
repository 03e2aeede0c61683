package app.core;

import android.content.Context;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.settings.BaseSettingItem;
import app.settings.PreferencesBase;
import app.settings.PrefsManager;
import app.settings.Settings;
import app.settings.SettingsItem;
import app.settings.SettingsListener;
import app.settings.SettingsValue;
import app.settings.SortableList;

/**
 * What the app builds once and keeps: the languages it offers and their names, the date format
 * of the current language, the language picker of the settings pages, and the fixed pages
 * (help, info, store, terms) that SettingsListView2 opens.
 */
public class AssetCache {

	public static final SettingsValue HELP_TOPIC = new SettingsValue(StringIds.HELP, "help", null);
	public static final SettingsValue INFO_TOPIC = new SettingsValue(StringIds.INFO, "info", null);
	public static final SettingsValue STORE_PAGE = new SettingsValue(StringIds.SHOP, "store", null);
	public static final SettingsValue TERMS_PAGE = new SettingsValue(StringIds.TERMS_AND_CONDITIONS, "terms", null);
	public static final SettingsValue allAppsHelp = new SettingsValue(StringIds.HELP, "allapps.help", null);

	/** The language picker, made once and filled by create(); get() and getList() both return its list. */
	public static final Holder languageSetting = new Holder();
	public static final Holder settingsCache = languageSetting;

	/** The languages offered besides English, which every pack has. */
	private static final String[] LANGUAGES = {"fr", "de", "es", "it", "nl", "pt", "sv", "da", "no", "fi", "pl", "cs", "ru"};

	/** Old codes Java and devices still report, and the codes the app knows them by. */
	private static final String[][] ALIASES = {{"nb", "no"}, {"nn", "no"}, {"iw", "he"}, {"in", "id"}, {"ji", "yi"}};

	private static AssetCache instance;

	private DateFormat dateFormat;
	private String dateFormatLanguage;
	private boolean dictionaryReady;
	private DeviceInfo device;
	private final ArrayList<Object> screenListeners = new ArrayList<Object>();
	private final ArrayList<Object> backHandlers = new ArrayList<Object>();

	public static class Holder {
		private final SortableList list = new SortableList();

		public SortableList get() {
			return list;
		}

		public SortableList getList() {
			return list;
		}
	}

	public static AssetCache getInstance() {
		if (instance == null)
			instance = new AssetCache();
		return instance;
	}

	/** The cache, used to build the language picker of a settings page. */
	public static AssetCache builder() {
		return getInstance();
	}

	// languages

	public ArrayList<String> getLanguages() {
		return new ArrayList<String>(Arrays.asList(LANGUAGES));
	}

	public ArrayList<String> getLanguageList() {
		return getLanguages();
	}

	public boolean hasLanguage(String code) {
		return code.equals("en") || Arrays.asList(LANGUAGES).contains(code);
	}

	/** The name of a language in that language: "Deutsch" for "de". */
	public String getLanguageName(String code) {
		return Settings.getLocalizedName(code);
	}

	public String lookup(String code) {
		return getLanguageName(code);
	}

	/** The code the app knows a language by; a code without an alias is its own. */
	public String aliasFor(String code) {
		for (String[] alias : ALIASES)
			if (alias[0].equals(code))
				return alias[1];
		return code;
	}

	/** The device's language when the app offers it, else null. */
	public String findLanguage(Context context) {
		String code = aliasFor(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
		return hasLanguage(code) ? code : null;
	}

	/** The medium date format of the current language. */
	public DateFormat getDateFormat() {
		if (dateFormat == null || !Settings.language.equals(dateFormatLanguage)) {
			dateFormatLanguage = Settings.language;
			dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale(dateFormatLanguage));
		}
		return dateFormat;
	}

	/** Changes whenever what the cache holds depends on changes: the language or the game. */
	public String getCurrentKey() {
		return Settings.language + "." + Settings.current.name;
	}

	/** The word lists follow the language. */
	public String getWordListKey() {
		return Settings.language;
	}

	// settings pages

	/** The language picker of a settings page: the interface language, shown as a grid. */
	public SettingsValue create(PreferencesBase settings) {
		final SortableList list = languageSetting.list;
		list.clear();
		list.addTextItem(getLanguageName("en"), "en");
		for (String code : LANGUAGES)
			list.addTextItem(getLanguageName(code), code);
		final String key = PreferencesBase.getSettingsPrefix() + "interface.locale";
		// The row and the picker show the current game language.
		PrefsManager.getInstance().getDefaultPrefs().putString(key, Settings.language);
		if (list.getListener() == null) {
			// A chosen language becomes the app's language and goes to the registered views, first to
			// last, until one has switched to it.
			list.addChangeListener(new SettingsListener() {
				public void onChanged(SettingsItem source) {
					String code = list.getStoredValue(key);
					Settings.language = code;
					for (Object listener : new ArrayList<Object>(screenListeners))
						if (((ScreenEvents) listener).onSkip(code))
							break;
				}
			});
		}
		return new SettingsValue(StringIds.LANGUAGE, key, list);
	}

	/** The title row of a game's settings page: it names the page, and a tap on it changes nothing. */
	public SettingsValue createTitleItem(PreferencesBase prefs) {
		return new SettingsValue(StringIds.SETTINGS, prefs.getPrefix() + "title", new BaseSettingItem() {
			public void onClick() {
			}

			public String getSummary() {
				return "";
			}
		});
	}

	/** Devices are measured again when the screen changes; the date format is made anew. */
	public void applyDevice(DeviceInfo info) {
		device = info;
		clear();
	}

	// keeping

	public void load() {
		getDateFormat();
	}

	public void clear() {
		dateFormat = null;
	}

	public void reload() {
		clear();
		load();
	}

	public void refresh() {
		reload();
	}

	public void setDictionaryReady(boolean ready) {
		dictionaryReady = ready;
	}

	public boolean isAdsDisabled() {
		return !Settings.adsEnabled;
	}

	public void addScreenListener(Object listener) {
		screenListeners.add(listener);
	}

	public void addBackHandler(Object handler) {
		backHandlers.add(handler);
	}
}
