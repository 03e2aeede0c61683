/*
 * Callback given an item's text and whether that item is now selected.
 */
package app.hangman.ui;

public interface SelectionListener {

	void onSelected(String text, boolean selected);
}
