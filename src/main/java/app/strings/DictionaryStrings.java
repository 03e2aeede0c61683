package app.strings;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class DictionaryStrings {
	public static int AVAILABLE_DICTIONARIES = 650;
	public static int DOWNLOADING = 651;
	public static int MANAGE_TITLE = 652;
	public static int SYSTEM_DICTIONARY = 653;
	public static int USER_DICTIONARIES = 654;

	// These read the same text as the field named beside them.
	public static int NAME = 94; // StringIds.columnName
	public static int LOAD_FAILED = 264; // StringIds.LOAD_FAILED
	public static int LOADING = 266; // StringIds.LOADING
}
