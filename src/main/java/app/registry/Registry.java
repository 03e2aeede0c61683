/*
 * Holds three shared static colors; being abstract, the class itself is never instantiated.
 */
package app.registry;

import app.graphics.Color;

public abstract class Registry {
    public static Color primaryType;
    public static Color secondaryType;
    public static Color tertiaryType;
}
