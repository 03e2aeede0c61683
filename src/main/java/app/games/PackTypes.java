package app.games;

import app.config.AppSettings;
import app.config.CharTypes;
import app.settings.Settings;

/**
 * Which catalogs hold level packs: the packs of the games played on a LevelScreen and of the hub
 * itself (33), whose progress LevelScreen.respondPackProgress restores. The other games' catalogs
 * hold boards.
 */
public class PackTypes {
	public static boolean isLevelPack(String name) {
		AppSettings game = Settings.getGameByName(name);
		return game != null && (CharTypes.hasLevelScreen(game.id) || game.id == 33);
	}
}
