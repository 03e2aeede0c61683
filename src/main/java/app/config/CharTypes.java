package app.config;

/**
 * Character classes, and what a language (by language id, 1 = English) or a game type (by app
 * id) supports.
 */
public class CharTypes {

	// characters

	/** A plain ASCII letter. */
	public static boolean isBasic(int c) {
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
	}

	/** A Latin letter with a diacritic or a Latin letter beyond ASCII (U+00C0 to U+024F). */
	public static boolean isExtended(int c) {
		return c >= 0xC0 && c <= 0x24F && Character.isLetter(c);
	}

	// languages

	public static boolean hasLargeDictionary(int languageId) {
		return languageId == 1;
	}

	/** Languages with an alternate spelling mode. */
	public static boolean hasModes(int languageId) {
		return false;
	}

	/** Languages whose items name a spelling variant. */
	public static boolean hasVariants(int languageId) {
		return false;
	}

	/** Languages whose progress counts the item being played. */
	public static boolean countsCurrent(int languageId) {
		return false;
	}

	// game types

	/** The games played on a LevelScreen: picture quiz (31, 39), word connect (35), hangman (37). */
	public static boolean hasLevelScreen(int id) {
		return id == 31 || id == 35 || id == 37 || id == 39;
	}

	/** The picture quizzes, whose packs come in levels. */
	public static boolean usesLevels(int id) {
		return id == 31 || id == 39;
	}

	/** The games whose high scores are kept: every game not played on a LevelScreen. */
	public static boolean hasRanking(int id) {
		return !hasLevelScreen(id);
	}

	/** The games that end their own levels on a LevelScreen, so the game view never completes them. */
	public static boolean isCollection(int id) {
		return hasLevelScreen(id);
	}

	/** The list picture quiz (31) picks its packs in the shop screen (ShopScreen), as the hub expects. */
	public static boolean isMapBased(int id) {
		return id == 31;
	}

	/** No game of this build picks its packs from a plain list; the book games (35, 37, 39) use the pack shop. */
	public static boolean isListBased(int id) {
		return false;
	}

	/** The games with a bitmap background option. */
	public static boolean supportsBitmap(int id) {
		return id == 9 || id == 15 || id == 19 || id == 33 || id == 35;
	}

	public static boolean isSupported(int id) {
		return true;
	}

	public static boolean isEnabled(int mode) {
		return false;
	}

	/** The level-pack (book) games: those played on a LevelScreen, and the hub (33), itself one. */
	public static boolean usesExtendedCatalog(int typeId) {
		return hasLevelScreen(typeId) || typeId == 33;
	}

	public static boolean hasStateFiles(int typeId) {
		return false;
	}

	public static boolean usesNumericNames(int typeId) {
		return false;
	}

	public static boolean usesRatio(int typeId) {
		return false;
	}

	public static boolean hasCardColumn(int appType) {
		return false;
	}

	public static boolean hasDetailColumns(int appType) {
		return false;
	}

	public static boolean isTrainingMode(int mode) {
		return false;
	}

	public static boolean isLanguageMode(int mode) {
		return false;
	}

	public static boolean isBrowseMode(int mode) {
		return false;
	}
}
