package app.puzzle.ui;

import app.book.Database;
import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleGrid;
import app.dictionary.Dictionary;
import app.dictionary.listener.DictionaryListener;

/**
 * The engine behind a grid game's view: the store the view is set up with (setup), which makes
 * the game boards from the dictionary and reports back to the attached view through GameActions.
 * It is told the dictionary the player picks (onDictionarySelected).
 */
public interface PuzzleListener2 extends Database, DictionaryListener {

	/** The view the engine reports to. */
	void attach(BaseGameView view);

	/** Works out the difficulty of a board made for these settings. */
	void apply(GameSettings settings, PuzzleGrid grid);

	/** True while the engine can not make a board. */
	boolean isIdle();

	/** The dictionary boards are made from, or null while none is loaded. */
	Dictionary getDictionary();

	/** Makes a new board for the game under settingsKey; the view gets it in recordGameState. */
	void startGame(String packId, String settingsKey, boolean fresh, int level);

	/** The language (and the key of the game using it) the boards are made in. */
	void updateLanguage(int key, String language);

	/**
	 * Checks whether word (of the game puzzleName, app requestCode) is a word, at the word server
	 * url when there is one; the attached view gets the answer through setValidity(valid, tag).
	 * Engines that check no words leave it unanswered.
	 */
	default void submit(String url, int requestCode, String puzzleName, String word, Object tag) {
	}
}
