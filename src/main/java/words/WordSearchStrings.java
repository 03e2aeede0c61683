package words;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class WordSearchStrings {
	public static int BACKWARDS_PERCENT = 725;
	public static int DIAGONAL_PERCENT = 726;
	public static int MAX_WORDS_TO_SEARCH = 727;
	public static int REVERSE_SELECTION_ALLOWED = 728;
	public static int SHOW_FOUND_WORDS = 729;
	public static int VERTICAL_PERCENT = 730;
	public static int WORDS_IN_COLUMNS = 731;
}
