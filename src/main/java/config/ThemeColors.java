package config;

import app.graphics.Color;

/**
 * The toolbar gradient of the current bitmap colour scheme (Settings.getThemeColors()).
 */
public class ThemeColors {
	public Color top;
	public Color center;
	public Color bottom;
}
