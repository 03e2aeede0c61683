package idsfrom733;

/**
 * Ids that ConstantInitializer.initConstants numbers at run time; no caller reads them by
 * name.
 */
public abstract class IdsFrom733 {
	public static int id733, id734, id735, id736, id737, id738, id739, id740, id741, id742;
	public static int id743, id744;
}
