package app.gridstrings;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class GridStringIds {
	public static int CAPITALISE_WORDS = 579;
	public static int CATEGORY_ITEM = 580;
	public static int FONT_SIZE_LARGE = 581;
	public static int GRID_TYPE_ITEM = 582;
	public static int GRID_TYPE_OPTION_3 = 583;
	public static int LIST_ON_LEFT = 584;
	public static int MAX_WORD_LENGTH_LARGE = 585;
	public static int MIN_WORD_LENGTH_LARGE = 586;
	public static int NUM_GIVEN_LETTERS_LARGE = 587;
}
