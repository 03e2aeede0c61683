/*
 * Five colour scheme options for ads: a solid background or four bitmap variants.
 */
package app.advert;

public enum AdColorScheme {
    COLOR_SCHEME_SOLID_BACKGROUND,
    COLOR_SCHEME_BITMAP,
    COLOR_SCHEME_BITMAP_FULL,
    COLOR_SCHEME_BITMAP_LIGHT,
    COLOR_SCHEME_BITMAP_DARK,
}
