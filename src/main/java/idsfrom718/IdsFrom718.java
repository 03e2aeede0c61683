package idsfrom718;

/**
 * Ids that ConstantInitializer.initConstants numbers at run time; no caller reads them by
 * name.
 */
public abstract class IdsFrom718 {
	public static int id718, id719, id720, id721, id722, id723, id724, id725, id726, id727;
	public static int id728, id729, id730, id731, id732;
}
