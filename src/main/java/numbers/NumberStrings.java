package numbers;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class NumberStrings {
	// These read the same text as the field named beside them.
	public static int NUMBER_TITLE = 600; // NumberResources.NUMBER_TITLE
}
