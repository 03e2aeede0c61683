package app.constants;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class HelpStrings {
	public static int ANAGRAM = 523;
	public static int CLUE = 524;
	public static int CODEWORD = 525;
	public static int CODEWORD_DASH = 526;
	public static int CROSSWORD = 527;
	public static int CRYPTIC = 528;
	public static int EXTRA_FILTERS = 529;
	public static int HINT_ANSWER = 530;
	public static int HINT_CLUE = 531;
	public static int HINT_CODEWORD = 532;
	public static int HINT_ORDERED = 533;
	public static int HINT_UNORDERED = 534;
	public static int LABEL_COUNT = 535;
	public static int LABEL_LENGTH = 536;
	public static int MENU_DEFINITION = 537;
	public static int NO_RESULTS_CHANGE_FILTERS = 538;
	public static int NO_RESULTS_ENABLE_HINTS = 539;
	public static int PROMPT_ANAGRAM = 540;
	public static int PROMPT_CLUE = 541;
	public static int PROMPT_CODEWORD = 542;
	public static int PROMPT_CROSSWORD = 543;
	public static int PROMPT_CRYPTIC = 544;

	// These read the same text as the field named beside them.
	public static int HINTS = 229; // StringIds.HINTS_TITLE
	public static int LOADING = 266; // StringIds.LOADING
}
