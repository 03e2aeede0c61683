/*
 * Fill or stroke for shapes; canvases default to FILL.
 */
package app.graphics;

public enum PaintStyle {
    FILL,
    STROKE;
}
