package app.puzzlestrings;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class PuzzleStringIds {
	public static int ASIAN_DIGIT = 622;
	public static int BEACH = 623;
	public static int CHRISTMAS = 624;
	public static int COLORS = 625;
	public static int CYRILLIC = 626;
	public static int DIGIT = 627;
	public static int FONT_SIZE = 628;
	public static int FRUITS = 629;
	public static int GREEK = 630;
	public static int LATIN = 631;
	public static int MAX_SYMBOLS = 632;
	public static int MONSTERS = 633;
	public static int NUM_GIVEN_LETTERS = 634;
	public static int NUM_WORD_LENGTHS = 635;
	public static int PETS = 636;
	public static int SAFARI = 637;
	public static int SHAPES = 638;

	// These read the same text as the field named beside them.
	public static int MAX_WORD_LENGTH = 613; // PuzzleStrings.MAX_WORD_LENGTH
	public static int MIN_WORD_LENGTH = 614; // PuzzleStrings.MIN_WORD_LENGTH
}
