package wordtext;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class WordStrings {
	// These read the same text as the field named beside them.
	public static int WORD_FONT_SIZE = 482; // StringIds.wordFontSizeText
	public static int CATEGORY_NAME = 580; // GridStringIds.CATEGORY_ITEM
	public static int WORD_DIFFICULTY = 621; // PuzzleStrings.WORD_DIFFICULTY
}
