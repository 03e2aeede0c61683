/*
 * Clickable setting that is its own change listener, so a change notification runs onClick;
 * subclasses may override the 0.65 discount.
 */
package app.settings;

public abstract class BaseSettingItem implements SettingsItem, SettingsListener {

	public abstract void onClick();

	public abstract String getSummary();

	@Override
	public void onChanged(SettingsItem aSource) {
		onClick();
	}

	@Override
	public SettingsListener getListener() {
		return this;
	}

	public double getDiscount() {
		return 0.65;
	}
}
