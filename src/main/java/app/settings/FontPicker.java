package app.settings;

import app.advert.AppHost;
import app.advert.StringIds;

/**
 * The font for the game's words, stored under the key as the font's name. Index 0 is the app's
 * own font and stores "", which GameSettings.getSelectedFont reads as no font. The names are the
 * ones the platform font provider resolves (a shipped font or a system family).
 */
public class FontPicker extends ChoiceSetting {

	private static final String[] FONTS = { "Sans Serif", "Sans Serif Light", "Sans Serif Condensed", "Serif", "Monospace" };

	@Override
	public String getLabel(int index) {
		return index == 0 ? AppHost.instance.getString(StringIds.notSet) : FONTS[index - 1];
	}

	@Override
	public int getCount() {
		return FONTS.length + 1;
	}

	@Override
	public String getSummary(String key) {
		return getLabel(getSelectedIndex(key));
	}

	@Override
	public int getSelectedIndex(String key) {
		String font = PrefsManager.getInstance().getDefaultPrefs().getString(key, "");
		for (int i = 0; i < FONTS.length; i++) {
			if (FONTS[i].equals(font)) {
				return i + 1;
			}
		}
		return 0;
	}

	@Override
	public void select(String key, int index) {
		PrefsManager.getInstance().getDefaultPrefs().putString(key, index == 0 ? "" : FONTS[index - 1]);
	}
}
