/*
 * Titled, ordered list of setting values for one section of a settings screen; getItems hands out
 * the live list, so changes callers make to it affect the group.
 */
package app.settings;

import java.util.ArrayList;

public class SettingsGroup {
	private int titleId;
	private ArrayList items = new ArrayList();

	public SettingsGroup(int aTitleId) {
		this.titleId = aTitleId;
	}

	public void addItem(SettingsValue aSettingsItem) {
		items.add(aSettingsItem);
	}

	public int getTitleId() {
		return titleId;
	}

	public ArrayList getItems() {
		return items;
	}

	@Override
	public String toString() {
		return "SettingsGroup [titleId=" + titleId + "]";
	}

}
