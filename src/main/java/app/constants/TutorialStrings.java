package app.constants;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class TutorialStrings {
	public static int GRID_TEXT = 551;
	public static int INTRO_BODY = 552;
	public static int INTRO_TITLE = 553;
	public static int SCORE_TITLE = 554;
}
