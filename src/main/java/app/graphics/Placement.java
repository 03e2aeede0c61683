/*
 * Alignments; AbstractRenderer shifts only for CENTER, RIGHT and TOP.
 */
package app.graphics;

public enum Placement {
    LEFT,
    RIGHT,
    CENTER,
    TOP,
    BOTTOM,
    DYNAMIC;
}
