/*
 * Line patterns a canvas holds; canvases default to SOLID.
 */
package app.graphics;

public enum LineStyle {
    SOLID,
    DOTTED,
    DASHED;
}
