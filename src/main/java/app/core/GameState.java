package app.core;

import java.util.ArrayList;

/**
 * The answer options in force (Settings.gameState): an answer whose options name one of the
 * active codes shows that option's label instead of its own.
 */
public class GameState {
	private final ArrayList<Integer> activeCodes = new ArrayList<Integer>();

	public ArrayList<Integer> getActiveCodes() {
		return activeCodes;
	}
}
