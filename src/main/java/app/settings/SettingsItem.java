/*
 * Setting that exposes the listener to notify when its value changes.
 */
package app.settings;

public interface SettingsItem {
	SettingsListener getListener();
}
