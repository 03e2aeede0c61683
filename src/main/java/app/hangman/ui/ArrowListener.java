/*
 * Callback that receives the direction of a tapped arrow button.
 */
package app.hangman.ui;

import app.graphics.Direction;

public interface ArrowListener
{
	void onArrowPressed(Direction d);
}
