package app.hangman.ui;

/**
 * Various style of border you can use in some components. 
 */
public enum BorderStyle {
	/**
	 * The constants carry no data; each component decides how to draw them.
	 */
	EDGED,
	MODERN,
	ROUND,
	ULTRA_MODERN,
}
