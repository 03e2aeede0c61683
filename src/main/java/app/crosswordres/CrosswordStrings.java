package app.crosswordres;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class CrosswordStrings {
	public static int ANAGRAM_TITLE = 555;
	public static int CLUE_DISPLAY_TITLE = 556;
	public static int CLUE_TYPE_TITLE = 557;
	public static int DISPLAY_ALL_LABEL = 558;
	public static int EXPAND_AND_PINCH_LABEL = 559;
	public static int EXPAND_FULL_WIDTH_LABEL = 560;
	public static int filterLabel = 561;
	public static int FROM_PACK_LABEL = 562;
	public static int GAME_SOURCE_TITLE = 563;
	public static int GENRE_TITLE = 564;
	public static int GENRE_TITLE_ALT = 565;
	public static int genresLabel = 566;
	public static int GRID_ZOOM_TITLE = 567;
	public static int JUMP_FILLED_TITLE = 568;
	public static int KINDS_TITLE = 569;
	public static int PAGE_TITLE_ALT = 570;
	public static int title = 571;
	public static int totalTitle = 572;
	public static int USE_QWERTY_TITLE = 573;

	// These read the same text as the field named beside them.
	public static int packLabel = 312; // StringIds.PACK
}
