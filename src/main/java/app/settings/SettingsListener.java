/*
 * Callback run when a setting changes, given the item that changed.
 */
package app.settings;

public interface SettingsListener {
	public void onChanged(SettingsItem aSource);
}
