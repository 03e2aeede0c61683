/*
 * Declares seventy-five static int ids, id462 through id536, with no initializers, so each reads
 * zero until something assigns it.
 */
package idsfrom462;

/**
 * Ids that ConstantInitializer.initConstants numbers at run time; no caller reads them by
 * name.
 */
public abstract class IdsFrom462 {
	public static int id462, id463, id464, id465, id466, id467, id468, id469, id470, id471;
	public static int id472, id473, id474, id475, id476, id477, id478, id479, id480, id481;
	public static int id482, id483, id484, id485, id486, id487, id488, id489, id490, id491;
	public static int id492, id493, id494, id495, id496, id497, id498, id499, id500, id501;
	public static int id502, id503, id504, id505, id506, id507, id508, id509, id510, id511;
	public static int id512, id513, id514, id515, id516, id517, id518, id519, id520, id521;
	public static int id522, id523, id524, id525, id526, id527, id528, id529, id530, id531;
	/**
	 * The run ends at id536, and the next number, id537, opens IdsFrom537.
	 */
	public static int id532, id533, id534, id535, id536;
}
