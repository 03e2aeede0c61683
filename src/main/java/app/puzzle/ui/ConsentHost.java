package app.puzzle.ui;

/**
 * The game view that asked for a dictionary: it closes the dictionary page once one is chosen.
 */
public interface ConsentHost {
	/**
	 * @param reset the dictionary changed, so the game view starts over
	 * @param chosen a dictionary was chosen
	 */
	void close(boolean reset, boolean chosen);
}
