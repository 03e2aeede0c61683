/*
 * Holds shared static theme colours; textColor and keyColor both start as the primary colour
 * through the chained assignment.
 */
package codeword;

import app.advert.ColorName;
import app.graphics.Color;

public abstract class ThemeColors {

	public static Color textColor;

	public static Color keyColor = textColor = ColorName.PRIMARY;
	public static Color hintColor = ColorName.SECONDARY;
	/**
	 * This field and those below get no value here, so they stay null until assigned;
	 * CharacterGrid draws locked tiles with borderColor.
	 */
	public static Color borderColor;
	public static Color highlightColor;
	public static Color errorColor;
	public static Color selectedColor;
	public static Color disabledColor;
	public static Color accentColor;
	public static Color mutedColor;
}
