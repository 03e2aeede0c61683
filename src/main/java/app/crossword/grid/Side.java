package app.crossword.grid;

/**
 * The four edges of a cell or grid; declaration order fixes each ordinal.
 */
public enum Side {
	TOP, BOTTOM, LEFT, RIGHT
}
