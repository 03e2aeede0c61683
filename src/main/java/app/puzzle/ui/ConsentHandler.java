package app.puzzle.ui;

import app.hangman.ui.Component;
import ui.scroll.ScrollView;

/**
 * Gets a game view its dictionary: asks for one (showing the dictionary page where the user must
 * choose) and hands the chosen dictionary to the view's listener.
 */
public interface ConsentHandler {
	/**
	 * @param host the asking view, a ConsentHost screen
	 * @param callback the app.dictionary.listener.DictionaryListener that takes the dictionary
	 */
	boolean init(Object host, Object callback);

	/** The dictionary page, a list whose host hears it load (a DictionaryHost). */
	ScrollView createPage(Component parent, Object host);

	/** Selects the dictionary of that language on the page, loading it. */
	void filterBy(String name);

	/** A dictionary has been loaded and chosen. */
	void onSaved(Object dictionary, boolean reset);
}
