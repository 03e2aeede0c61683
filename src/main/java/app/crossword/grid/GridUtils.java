package app.crossword.grid;

import java.util.ArrayList;

public class GridUtils {

	/**
	 * Links every cell of each word back to the word, in the word's direction, as placing the
	 * word does; a board read back from a save is then drawn and touched like a new one.
	 */
	public static void refresh(PuzzleGrid grid) {
		ArrayList<GridWord> words = grid.getWords();
		for (GridWord word : words) {
			for (GridCell cell : word.cells) {
				if (word.orientation == Orientation.VERTICAL) {
					cell.setVerticalWord(word);
				} else {
					cell.setHorizontalWord(word);
				}
			}
		}
	}
}
