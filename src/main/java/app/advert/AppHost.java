/*
 * Holds the process-wide PlatformApi and, in initialize, builds the shared ColorName palette from
 * it. initialize must run before any code that reads AppHost.instance or ColorName, such as the
 * PromoView constructor.
 */
package app.advert;

import app.settings.Settings;

public abstract class AppHost {
    public static PlatformApi instance;

    /**
     * Sets instance first, so later calls through AppHost.instance reach the same platform that
     * created the colours.
     */
    public static void initialize(PlatformApi ref) {
        instance = ref;
        // createRect takes alpha first, then red, green and blue; every colour here is opaque
        // except TRANSPARENT.
        ColorName.WHITE = ref.createRect(255, 255, 255, 255);
        ColorName.BLACK = ref.createRect(255, 0, 0, 0);
        ColorName.BROWN = ref.createRect(255, 101, 67, 33);
        ColorName.DARK_GRAY = ref.createRect(255, 80, 80, 80);
        ColorName.GRAY = ref.createRect(255, 127, 127, 127);
        ColorName.LIGHT_GRAY = ref.createRect(255, 200, 200, 200);
        ColorName.PALE_GRAY = ref.createRect(255, 220, 220, 220);
        ColorName.DARK_RED = ref.createRect(255, 127, 0, 0);
        ColorName.RED = ref.createRect(255, 255, 0, 0);
        ColorName.LIGHT_RED = ref.createRect(255, 255, 120, 120);
        ColorName.LIGHT_GREEN = ref.createRect(255, 127, 255, 127);
        ColorName.DARK_GREEN = ref.createRect(255, 0, 127, 0);
        ColorName.GREEN = ref.createRect(255, 0, 255, 0);
        ColorName.IVORY = ref.createRect(255, 255, 255, 230);
        ColorName.WHITE_SMOKE = ref.createRect(255, 245, 245, 245);
        ColorName.YELLOW = ref.createRect(255, 255, 255, 0);
        ColorName.LIGHT_YELLOW = instance.createRect(255, 242, 255, 122);
        ColorName.DARK_YELLOW = ref.createRect(255, 210, 210, 0);
        ColorName.ORANGE = ref.createRect(255, 255, 165, 0);
        ColorName.DARK_ORANGE = ref.createRect(255, 255, 100, 0);
        ColorName.MAGENTA = ref.createRect(255, 255, 0, 255);
        ColorName.NAVY = ref.createRect(255, 0, 0, 127);
        ColorName.BLUE = ref.createRect(255, 0, 0, 255);
        ColorName.LIGHT_BLUE = ref.createRect(255, 212, 240, 255);
        ColorName.LAVENDER = ref.createRect(255, 208, 208, 255);
        ColorName.TRANSPARENT = ref.createRect(0, 0, 0, 0);
        // Runs after every colour is assigned; the default text colour is then taken from the new
        // BLACK.
        ColorName.assignRoles();
        Settings.textStyle.color = ColorName.BLACK;
    }
}
