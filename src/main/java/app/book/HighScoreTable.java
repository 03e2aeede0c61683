package app.book;

/**
 * The high-score tables of the running game, one per level (0 to 9), shared by the
 * whole app. GameSettings loads them from the preferences and saves them back.
 */
public class HighScoreTable {
	public static final int LEVELS = 10;

	private static HighScoreTable instance;

	private ScoreTable[] tables = new ScoreTable[LEVELS];

	private HighScoreTable() {
		for (int i = 0; i < LEVELS; i++) {
			tables[i] = new ScoreTable(ScoreTable.defaultCapacity);
		}
	}

	public static HighScoreTable getInstance() {
		if (instance == null) {
			instance = new HighScoreTable();
		}
		return instance;
	}

	public ScoreTable getTable(int level) {
		return tables[level];
	}

	public ScoreTable[] getTables() {
		return tables;
	}

	/**
	 * Enters a time in the level's table; returns its place, or -1 when it did not make the table.
	 */
	public int addScore(int level, int time) {
		return tables[level].insert(time);
	}

	/**
	 * Games played over all levels.
	 */
	public int getTotalPlays() {
		int plays = 0;
		for (int i = 0; i < LEVELS; i++) {
			plays += tables[i].getInsertCount();
		}
		return plays;
	}
}
