/*
 * Abstract settings page that holds its groups in insertion order and exposes its change listener.
 */
package app.settings;

import java.util.ArrayList;

public abstract class SettingsScreen implements SettingsItem {
	private SettingsListener listener;
	private ArrayList groups = new ArrayList();

	public void addGroup(SettingsGroup aGroup) {
		groups.add(aGroup);
	}

	@Override
	public SettingsListener getListener() {
		return listener;
	}

	public ArrayList getGroups() {
		return groups;
	}
}
