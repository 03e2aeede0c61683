/*
 * Static colors shared by the grid drawing: four start as ColorName defaults, and the seven tints
 * stay null until a WordGridView constructor assigns them.
 */
package app.puzzle2;

import app.advert.ColorName;

import app.graphics.Color;

public abstract class ColorPalette {

    public static Color blueColor;

    public static Color grayColor;

    public static Color shadowColor;

    public static Color neutralColor = ColorName.FOREGROUND;

    public static Color redTint;

    public static Color blueTint;

    public static Color lightBlueTint;

    public static Color pinkTint;

    public static Color textColor = ColorName.FOREGROUND;

    public static Color backgroundColor = ColorName.BACKGROUND;

    public static Color accentColor = ColorName.FOREGROUND;
}
