package app.puzzle.ui;

import app.crossword.grid.PuzzleType;

/** What a matches search looks for: off while not enabled; the game the pattern comes from. */
public class GameConfig {
	public boolean enabled;
	public PuzzleType puzzleType;
}
