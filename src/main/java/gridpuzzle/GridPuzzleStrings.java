package gridpuzzle;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class GridPuzzleStrings {
	public static int CELL_LABEL = 689;
}
