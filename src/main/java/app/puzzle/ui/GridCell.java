package app.puzzle.ui;

/**
 * A place in a puzzle grid that a search or a started puzzle refers to.
 */
public class GridCell {
}
