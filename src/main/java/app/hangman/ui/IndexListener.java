package app.hangman.ui;

/**
 * Listener to an index change update.
 */
public interface IndexListener {
	void onIndexChanged(int index);
}
