package app.puzzle.res;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class PuzzleStrings {
	public static int CHECK_CELLS_COST_KEY = 603;
	public static int CHECK_COST_KEY = 604;
	public static int CHECK_ITEM = 605;
	public static int CONFIRM_EXIT_TEXT = 606;
	public static int EXIT_ITEM = 607;
	public static int FINISH_ITEM = 608;
	public static int HIGHLIGHT = 609;
	public static int HINT_ITEM = 610;
	public static int languageLabel = 611;
	public static int LOADING_TITLE = 612;
	public static int MAX_WORD_LENGTH = 613;
	public static int MIN_WORD_LENGTH = 614;
	public static int NO_ACTION_ITEM = 615;
	public static int REJECTS_LABEL = 616;
	public static int REVEAL_WORD_ITEM = 617;
	public static int UNPLACED_LABEL = 618;
	public static int VALIDATE_CELLS_COST_KEY = 619;
	public static int VALIDATE_COST_KEY = 620;
	public static int WORD_DIFFICULTY = 621;

	// These read the same text as the field named beside them.
	public static int WORD_FONT_SIZE = 482; // StringIds.wordFontSizeText
	public static int SWEEP_LABEL = 521; // GameStrings.SWEEP_LABEL
	public static int CAPITALISE_WORDS = 579; // GridStringIds.CAPITALISE_WORDS
	public static int CATEGORY = 580; // GridStringIds.CATEGORY_ITEM
	public static int LIST_ON_LEFT_IN_LANDSCAPE = 584; // GridStringIds.LIST_ON_LEFT
}
