package app.prompts;

/**
 * Text ids of questions the games ask: each number indexes the app's text table, read through
 * AppHost.instance.getString(int).
 */
public abstract class Prompts {
	/** Asked when a level is finished with words still unfound; yes plays on to find them all. */
	public static int EXIT_CONFIRMATION = 788;
}
