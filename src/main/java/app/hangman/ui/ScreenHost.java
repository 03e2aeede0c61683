package app.hangman.ui;

/**
 * The screen a panel sits on; the panel calls onReturn when it is done, so the screen leaves.
 */
public interface ScreenHost {
	void onReturn();
}
