package idsfrom537;

/**
 * Ids that ConstantInitializer.initConstants numbers at run time; no caller reads them by
 * name.
 */
public abstract class IdsFrom537 {
	public static int id537, id538, id539, id540, id541, id542, id543, id544, id545, id546;
	public static int id547, id548, id549, id550, id551, id552, id553, id554, id555, id556;
	public static int id557, id558, id559, id560, id561, id562, id563, id564, id565, id566;
	public static int id567, id568, id569, id570, id571, id572, id573, id574, id575, id576;
	public static int id577, id578, id579, id580, id581;
}
