package app.hangman.ui;

/**
 * Something that can be closed, such as a popup.
 */
public interface Hideable
{
	void hide();
}
