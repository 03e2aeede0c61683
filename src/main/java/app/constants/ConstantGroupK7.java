package app.constants;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class ConstantGroupK7 {
	public static int mixedHintFirst = 487;
	public static int mixedHintSecond = 488;
	public static int mixedTerm = 489;
	public static int orderHintFirst = 490;
	public static int orderHintSecond = 491;
	public static int pairHintFirst = 492;
	public static int pairHintSecond = 493;
	public static int primaryTerm = 494;
	public static int rangeFirstTerm = 495;
	public static int rangeHintFirst = 496;
	public static int rangeHintSecond = 497;
	public static int rangeHintSecondAlt = 498;
	public static int rangeSecondTerm = 499;
	public static int secondaryTerm = 500;
	public static int singleHint = 501;
	public static int singleRangeHint = 502;
	public static int tailHintFirst = 503;
	public static int tailHintSecond = 504;
	public static int tripleHintFirst = 505;
	public static int tripleHintSecond = 506;
	public static int tripleHintThird = 507;
}
