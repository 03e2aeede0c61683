package graphics;

/**
 * One named rectangle of a hangman theme picture (a row of its bounds.csv), with an optional
 * style number.
 */
public class ThemeBounds {
	public String name;
	public int x, y, width, height;
	public int style;

	public static int parseStyle(String text) {
		return Integer.parseInt(text.trim());
	}
}
