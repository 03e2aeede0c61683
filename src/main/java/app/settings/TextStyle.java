package app.settings;

import app.graphics.Color;
import app.graphics.FontStyle;

/**
 * The text style of the current colour scheme (Settings.textStyle): text colour, outline and
 * shadow colours, and font style. AppHost.initialize sets the colour.
 */
public class TextStyle {
	public Color color;
	public Color outlineColor;
	public Color shadowColor;
	public FontStyle fontStyle = FontStyle.NORMAL;
}
