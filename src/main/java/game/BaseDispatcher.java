package game;

import app.crossword.grid.AbstractPuzzleGame;
import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleGrid;
import app.dictionary.Dictionary;
import app.puzzle.ui.BaseGameView;
import app.puzzle.ui.PuzzleListener2;
import app.server.ServerBridge;

/**
 * The engine of a grid game that makes its boards itself from the dictionary (word search):
 * storage goes through ServerBridge, a new board is made by generate and handed to the attached
 * view by finish.
 */
public abstract class BaseDispatcher extends ServerBridge implements PuzzleListener2 {
	/** The dictionary the player picked, or null while none is. */
	protected Dictionary dictionary;
	private BaseGameView view;
	private boolean generating;

	/** Makes a board for the game name with these settings; fresh for a new game. */
	public abstract PuzzleGrid generate(String name, GameSettings settings, boolean refresh, int threshold);

	/**
	 * The board is made: it is stored under a new id, which it carries as its rank, and the view
	 * that asked for it gets it.
	 */
	protected void finish(String name, Object source, GameSettings settings, PuzzleGrid grid, boolean refresh, int threshold) {
		if (view != null) {
			if (grid != null) {
				saveItem(name, null, settings, grid, true, 0);
			}
			view.recordGameState(grid);
		}
	}

	@Override
	public void attach(BaseGameView view) {
		this.view = view;
	}

	@Override
	public boolean isIdle() {
		return generating;
	}

	@Override
	public Dictionary getDictionary() {
		return dictionary;
	}

	@Override
	public void onDictionarySelected(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	/** Makes the board for the attached view's game, whose settings say what it holds. */
	@Override
	public void startGame(String packId, String settingsKey, boolean fresh, int level) {
		if (view == null || !(view.getGame() instanceof AbstractPuzzleGame)) {
			return;
		}
		GameSettings settings = ((AbstractPuzzleGame) view.getGame()).getSettings();
		generating = true;
		try {
			generate(packId, settings, fresh, level);
		} finally {
			generating = false;
		}
	}

	/** A dictionary of another language makes no boards for this one: it is dropped. */
	@Override
	public void updateLanguage(int key, String language) {
		if (dictionary != null && language != null && !language.equals(dictionary.getLanguageInfo().getLangCode())) {
			dictionary = null;
		}
	}
}
