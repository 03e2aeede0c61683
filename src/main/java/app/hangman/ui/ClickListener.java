package app.hangman.ui;

/**
 * Listener for button-like click events, with a simple notification.
 */
public interface ClickListener {
	/**
	 * Called with the widget that received the click.
	 */
	void onClick(InteractiveWidget w);
}
