package app.strings;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class CommonStrings {
	public static int CONFIRM = 643;
	public static int HIDDEN = 644;
	public static int MORE = 645;
	public static int NO_RESULTS = 646;
	public static int OFFLINE = 647;
	public static int SEARCH = 648;
	public static int WORD_TITLE = 649;

	// These read the same text as the field named beside them.
	public static int CANCEL = 66; // StringIds.CANCEL
	public static int SOLVED = 407; // StringIds.SOLVED
	public static int FIRST_AID = 516; // GameStrings.FIRST_AID_LABEL
}
