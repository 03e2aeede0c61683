/*
 * Font styles; AbstractCanvas caches widths only for NORMAL.
 */
package app.graphics;

public enum FontStyle {
    NORMAL,
    BOLD,
    ITALIC;
}
