package app.core;

/**
 * Debug switches. All off in this build.
 */
public class Debug {
	public static boolean enabled = false;
	/** Shows only the title bar on the all-apps grid. */
	public static boolean titleOnly = false;
	/** With titleOnly, gives the title a wider area. */
	public static boolean wideTitle = false;
}
