package app.crossword.grid;

import app.advert.AppHost;
import app.settings.Settings;

/**
 * The kind of crossword. The ordinal is persisted (GameSettings.writeTo, the GGT pack property),
 * so reordering the constants changes how saved data is read.
 */
public enum Category {
	ENGLISH,
	US,
	COMPACT,
	ARROW;

	/** The hub's game id of each kind, in constant order: crossword, US, compact, arrow. */
	private static final int[] GAME_IDS = {7, 29, 25, 27};

	/** The text id of the kind's game name (string 2 + 2 * its app index). */
	public static int getNameId(Category c) {
		return 2 + 2 * Settings.getAppIndex(GAME_IDS[c.ordinal()]);
	}

	public static int getLabelId(Category c) {
		return getNameId(c);
	}

	public static String nameOf(Category c) {
		return AppHost.instance.getString(getNameId(c));
	}
}
