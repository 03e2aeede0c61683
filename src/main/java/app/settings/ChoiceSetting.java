package app.settings;

import app.graphics.Bitmap2;
import java.util.ArrayList;

/**
 * A setting whose value is one of a list of labelled choices, kept under a preference key. The
 * list view shows the choices in a grid laid out by the column, row and scale setters.
 */
public abstract class ChoiceSetting implements SettingsItem {
	protected int columns;
	protected int landscapeColumns;
	protected int rows;
	protected double scale;
	protected boolean compact;
	protected boolean active;
	private ArrayList listeners = new ArrayList();

	public abstract String getLabel(int index);

	public abstract int getCount();

	/**
	 * The text shown for the value stored under the key.
	 */
	public abstract String getSummary(String key);

	public abstract int getSelectedIndex(String key);

	public abstract void select(String key, int index);

	/**
	 * The stored value, "" when none is stored.
	 */
	public String getStoredValue(String key) {
		return PrefsManager.getInstance().getDefaultPrefs().getString(key, "");
	}

	public boolean hasImages() {
		return false;
	}

	public Bitmap2 getImage(int index, int width, int height) {
		return null;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setLandscapeColumns(int columns) {
		landscapeColumns = columns;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void addChangeListener(SettingsListener listener) {
		listeners.add(listener);
	}

	/**
	 * Tells every change listener; null when there is none.
	 */
	@Override
	public SettingsListener getListener() {
		if (listeners.isEmpty())
			return null;
		return new SettingsListener() {
			@Override
			public void onChanged(SettingsItem source) {
				for (Object listener : listeners)
					((SettingsListener) listener).onChanged(source);
			}
		};
	}
}
