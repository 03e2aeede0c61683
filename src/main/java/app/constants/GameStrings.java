package app.constants;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class GameStrings {
	public static int CLEAR_WRONG_LABEL = 514;
	public static int ERRORS_LABEL = 515;
	public static int FIRST_AID_LABEL = 516;
	public static int HINT_WORD = 517;
	public static int NO_WORD_MESSAGE = 518;
	public static int SCORE_LABEL = 519;
	public static int SUBMIT_LABEL = 520;
	public static int SWEEP_LABEL = 521;
	public static int WRONG_LANGUAGE_MESSAGE = 522;
}
