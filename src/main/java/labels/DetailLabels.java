package labels;

/**
 * Text ids: each number indexes the app's text table, read through
 * AppHost.instance.getString(int). Names that read the same text share a number.
 */
public abstract class DetailLabels {
	public static int LABEL_DETAIL = 690;
	public static int LABEL_SUBTITLE = 691;
}
