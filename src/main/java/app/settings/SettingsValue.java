/*
 * Binds a display id and a settings key to the setting item that stores and shows the value. Reads
 * and writes go through the item only when it is a ChoiceSetting; other items give "" and 0.
 */
package app.settings;

import app.screen.ScreenHolder;

public class SettingsValue {
	private int displayId;
	private String key;
	private SettingsItem type;

	public SettingsValue(int aDisplayId, String aKey, SettingsItem aType) {
		this.displayId = aDisplayId;
		this.key = aKey;
		this.type = aType;
	}

	public int getDisplayId() {
		return displayId;
	}

	public String getKey() {
		return key;
	}

	public String getStringValue() {
		return (type instanceof ChoiceSetting) ? ((ChoiceSetting) type).getSummary(key) : "";
	}

	public int getIntValue() {
		return (type instanceof ChoiceSetting) ? ((ChoiceSetting) type).getSelectedIndex(key) : 0;
	}

	public SettingsItem getType() {
		return type;
	}

	public void setDisplayId(int displayId) {
		this.displayId = displayId;
	}

	/**
	 * Stores first, so the listener sees the new value; the game screen is marked changed either
	 * way, but the layout refreshes only when a listener exists.
	 */
	public void setValue(int val) {
		if (type instanceof ChoiceSetting)
			((ChoiceSetting) type).select(key, val);
		ScreenHolder.instance.getGameScreen().setChanged(true);
		if (type.getListener() != null) {
			type.getListener().onChanged(type);
			ScreenHolder.instance.refreshLayout();
		}
	}

	@Override
	public String toString() {
		return "SettingsValue [displayId=" + displayId + ", key=" + key + ", type=" + type + "]";
	}

}
