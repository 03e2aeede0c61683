package app.hangman.ui;

import app.advert.ColorName;
import app.graphics.Color;

/**
 * Background colours of the pack shop's three filter buttons, the same roles the pack cells use
 * for packs not started, started and completed, and the current app's theme colour, set when the
 * shop starts.
 */
public class FilterMode
{
	public static Color UNPURCHASED = ColorName.plain;
	public static Color WORKING = ColorName.dim;
	public static Color COMPLETED = ColorName.completed;
	public static Color themeColor;
}
