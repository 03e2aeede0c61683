package app.text;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class Labels {
	public static int PURPOSES = 655;
	public static int VENDORS = 656;
}
