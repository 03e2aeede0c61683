package difficulty;

import app.settings.SortableList;

/**
 * The word difficulty choices of the grid games' settings: 1 (common words) to 9 (rare words),
 * stored as "preferences.wordDifficulty".
 */
public abstract class DifficultyOptions {
	public static final SortableList WORD_DIFFICULTY = new SortableList(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
}
