package app.config;

/**
 * Which packs a language starts with: the category of a pack is the language it is written in,
 * and its size is the grid size the game's variant picks (Settings.variant: 0 small, 1 medium,
 * 2 large), named as SizedGame names its packs ("13x13").
 */
public class Locales {

	public static String getCategory(String language, boolean primary) {
		return language;
	}

	public static String getSize(int appId, String category, int variant) {
		String[] sizes = appId == 21 ? new String[] {"9x9", "12x12", "15x15"} : new String[] {"11x11", "13x13", "15x15"};
		return variant >= 0 && variant < sizes.length ? sizes[variant] : null;
	}
}
