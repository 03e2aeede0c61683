package app.words;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class WordResources {
	public static int WORD_ICON = 686;

	// These read the same text as the field named beside them.
	public static int ANSWER_LABEL = 46; // StringIds.ANSWER_LABEL
	public static int VARIANT_LABEL = 103; // StringIds.columnVariant
	public static int SEED_LABEL = 601; // NumberResources.SEED_LABEL
}
