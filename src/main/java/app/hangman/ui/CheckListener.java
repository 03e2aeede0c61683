package app.hangman.ui;

/**
 * Listener for check state changes.
 */
public interface CheckListener {
	void onCheckChanged(CheckableControl c, boolean b);
}
