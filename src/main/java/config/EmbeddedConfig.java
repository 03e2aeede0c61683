package config;

/**
 * Embedded mode reads every game from one fixed folder. It is off in this build.
 */
public class EmbeddedConfig {
	public static boolean enabled;
	public static String gamesPath;
}
