package idsfrom610;

/**
 * Ids that ConstantInitializer.initConstants numbers at run time; no caller reads them by
 * name.
 */
public abstract class IdsFrom610 {
	public static int id610, id611, id612, id613, id614, id615, id616, id617, id618, id619;
	public static int id620, id621, id622, id623, id624, id625, id626, id627, id628, id629;
	public static int id630, id631, id632, id633, id634, id635, id636, id637, id638, id639;
	public static int id640, id641, id642, id643, id644, id645, id646, id647, id648, id649;
	public static int id650, id651, id652, id653, id654, id655, id656;
}
