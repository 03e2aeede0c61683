package game;

import java.util.HashMap;

/**
 * What the game engines share: the dictionaries registered under "<language>-<game name>", which
 * an engine without its own dictionary makes its boards from.
 */
public class GameState {
	public static final HashMap games = new HashMap();
}
