/*
 * Supplies the default settings store and stores looked up by name.
 */
package app.settings;

public interface PrefsFactory {

	SettingsStore getPrefs();

	SettingsStore getPrefsFor(String aKey);
}
