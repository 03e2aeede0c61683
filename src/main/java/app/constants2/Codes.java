/*
 * Mutable static integer codes: three preset, three assigned at startup.
 */
package app.constants2;

public abstract class Codes {
	public static int firstCode = 462;
	public static int secondCode = 463;
	public static int thirdCode = 464;

	// Set by ConstantInitializer.initConstants.
	public static int id715, id716, id717;
}
