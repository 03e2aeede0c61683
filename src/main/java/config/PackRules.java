package config;

import app.config.AppSettings;
import app.settings.Settings;

/**
 * Which catalogs keep their packs in the Games child folder of the storage.
 */
public class PackRules {

	/**
	 * A special pack: one of an app that keeps its packs locally (AppSettings.hasLocalPacks).
	 */
	public static boolean isSpecialPack(String code) {
		AppSettings settings = Settings.getGameByName(code);
		return settings != null && settings.hasLocalPacks;
	}
}
