package app.puzzle.ui;

/**
 * A puzzle a PuzzleListener delivers to its ResultListener.
 */
public class PuzzleData {
}
