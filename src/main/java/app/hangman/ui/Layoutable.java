/*
 * Layout contract: a cell pair for a position, an anchor point and a layout mode.
 */
package app.hangman.ui;

import app.effect.IntPair;
import app.effect.Point2;

public interface Layoutable {
	IntPair getCellAt(int sx, int sy);

	Point2 getAnchorPoint();

	int getLayoutMode();
}
