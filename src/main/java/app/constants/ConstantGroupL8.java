package app.constants;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class ConstantGroupL8 {
	public static int commonTerm = 508;
	public static int mixedTerm = 509;
	public static int rangeFirstTerm = 510;
	public static int rangeSecondTerm = 511;
	public static int secondaryTerm = 512;
	public static int singleRangeTerm = 513;
}
