package app.constants;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class TextConstants {
	public static int ANCHOR_BOTTOM = 545;
	public static int ANCHOR_CENTER = 546;
	public static int ANCHOR_CENTER_TALL = 547;
	public static int ANCHOR_CENTER_WIDE = 548;
	public static int ANCHOR_RIGHT = 549;
	public static int ANCHOR_TOP = 550;
}
