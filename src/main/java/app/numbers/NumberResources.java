package app.numbers;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class NumberResources {
	public static int COLS_LABEL = 596;
	public static int NOT_PLACED_SUFFIX = 597;
	public static int NUMBER_DESCRIPTION = 598;
	public static int NUMBER_ICON = 599;
	public static int NUMBER_TITLE = 600;
	public static int SEED_LABEL = 601;
	public static int SELECT_WORD_MESSAGE = 602;

	// These read the same text as the field named beside them.
	public static int ANSWER_LABEL = 46; // StringIds.ANSWER_LABEL
	public static int LEVEL_LABEL = 93; // StringIds.columnLevel
	public static int VARIANT_LABEL = 103; // StringIds.columnVariant
}
