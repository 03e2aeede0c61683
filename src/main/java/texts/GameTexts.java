package texts;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class GameTexts {
	public static int ALL_OF_ONE_LETTER = 717;
	public static int FIRST_LETTERS = 718;
	public static int LETTER_COUNT = 719;
	public static int RANDOM_LETTER = 720;
	public static int REVEAL_WORD = 721;
	public static int SELECTED_LETTER = 722;
	public static int WRONG_LENGTH = 723;
}
