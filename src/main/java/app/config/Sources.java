package app.config;

/**
 * Where a quiz picture comes from, named by the source index its NameItAnswer carries.
 */
public class Sources {
	public static String getName(int index) {
		return "Source " + index;
	}
}
