package app.core;

import app.graphics.Color;

/**
 * The three custom button colours the user picked (Settings.getColorValues()).
 */
public class ColorValues {
	public Color red;
	public Color green;
	public Color blue;
}
