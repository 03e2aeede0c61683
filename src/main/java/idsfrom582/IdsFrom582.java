package idsfrom582;

/**
 * Ids that ConstantInitializer.initConstants numbers at run time; no caller reads them by
 * name.
 */
public abstract class IdsFrom582 {
	public static int id582, id583, id584, id585, id586, id587, id588, id589, id590, id591;
	public static int id592, id593, id594, id595, id596, id597, id598, id599, id600, id601;
	public static int id602, id603, id604, id605, id606, id607, id608, id609;
}
