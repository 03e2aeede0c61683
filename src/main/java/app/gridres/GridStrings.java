package app.gridres;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class GridStrings {
	public static int AUTO_GENERATED_LABEL = 574;
	public static int GRID_NUMBERS_TITLE = 575;
	public static int LANDSCAPE_KEYBOARD_TITLE = 576;
	public static int NUM_OF_COLS_TITLE = 577;
	public static int NUM_OF_ROWS_TITLE = 578;

	// These read the same text as the field named beside them.
	public static int WORD_FONT_SIZE_TITLE = 482; // StringIds.wordFontSizeText
}
