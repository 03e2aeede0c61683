package app.solver;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class SolverStringIds {
	public static int columnsText = 639;
	public static int matchesToFetchText = 640;
	public static int moreButtonText = 641;
	public static int unmarkButtonText = 642;
}
