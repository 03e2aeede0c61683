package gamestrings;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class GameStringIds {
	public static int openWordButtonLabel = 687;
	public static int sizeButtonLabels = 688;
}
