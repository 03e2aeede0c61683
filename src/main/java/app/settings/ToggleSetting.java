/*
 * Boolean setting kept in the default settings store under a caller's key, with the constructor
 * value as the fallback when nothing is stored.
 */
package app.settings;

import app.screen.ScreenHolder;

public class ToggleSetting implements SettingsItem {

	private boolean value;
	private SettingsListener listener;

	public ToggleSetting(boolean aDefaultValue) {
		value = aDefaultValue;
	}

	public ToggleSetting() {
	}

	public boolean isChecked() {
		return value;
	}

	@Override
	public SettingsListener getListener() {
		return listener;
	}

	public void setListener(SettingsListener aListener) {
		this.listener = aListener;
	}

	/**
	 * Flips the stored value, or the default when nothing is stored yet, and saves it. It notifies
	 * the listener and refreshes the layout only if a listener exists, then marks the game screen
	 * changed.
	 */
	public void toggle(String aKey) {
		SettingsStore prefs = PrefsManager.getInstance().getDefaultPrefs();
		boolean newValue = !prefs.getBoolean(aKey, value);
		prefs.saveBoolean(aKey, newValue);
		if (listener != null) {
			listener.onChanged(this);
			ScreenHolder.instance.refreshLayout();
		}
		ScreenHolder.instance.getGameScreen().setChanged(true);
	}
}
