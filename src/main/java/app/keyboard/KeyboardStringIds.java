package app.keyboard;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class KeyboardStringIds {
	// These read the same text as the field named beside them.
	public static int useQwertyIfPossible = 573; // CrosswordStrings.USE_QWERTY_TITLE
}
