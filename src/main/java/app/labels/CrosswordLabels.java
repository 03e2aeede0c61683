package app.labels;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class CrosswordLabels {
	public static int clueFilterGeneralKnowledgeOnly = 588;
	public static int clueFilterNormal = 589;
	public static int clueFilterStraightOnly = 590;
	public static int clueModeArrowHideOtherSmart = 591;
	public static int clueModeClueList = 592;
	public static int clueModeOnNeed = 593;
	public static int clueModePortraitSingleLandscapeList = 594;
	public static int clueModeSingleClueBeneath = 595;
}
