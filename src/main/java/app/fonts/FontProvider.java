package app.fonts;

/**
 * The platform's source of fonts by name, returned by PlatformApi.loadFont. On Android it is
 * render.AndroidFontProvider.
 */
public interface FontProvider {
}
