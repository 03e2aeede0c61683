package app.words;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class WordStringIds {
	// These read the same text as the field named beside them.
	public static int wordFontSize = 482; // StringIds.wordFontSizeText
	public static int capitaliseWords = 579; // GridStringIds.CAPITALISE_WORDS
}
