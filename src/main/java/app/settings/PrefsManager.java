/*
 * Lazily created single holder of the settings factory, the default store and a cache of named
 * stores. setFactory must be called before either store getter, since both dereference the factory
 * on first use.
 */
package app.settings;

import java.util.HashMap;

public class PrefsManager {

	private SettingsStore prefs;
	private PrefsFactory factory;
	private HashMap cache = new HashMap();

	private static PrefsManager instance;

	private PrefsManager() {
	}

	public static PrefsManager getInstance() {
		if (instance == null)
			instance = new PrefsManager();
		return instance;
	}

	public PrefsFactory getFactory() {
		return factory;
	}

	public SettingsStore getDefaultPrefs() {
		if (prefs == null)
			prefs = factory.getPrefs();
		return prefs;
	}

	/**
	 * Each name asks the factory only once; a null result is not remembered, so it is requested
	 * again on the next call.
	 */
	public SettingsStore getPrefsFor(String aDbName) {
		SettingsStore res = (SettingsStore) cache.get(aDbName);
		if (res == null) {
			res = factory.getPrefsFor(aDbName);
			cache.put(aDbName, res);
		}
		return res;
	}

	public void setFactory(PrefsFactory aFactory) {
		this.factory = aFactory;
	}

}
