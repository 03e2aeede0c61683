package app.allapps;

/**
 * Hears the taps on the hub's grid of game tiles (PuzzleSelectScreen): AllAppsScreen.
 */
public interface GameSelectListener {
	/** A game tile was tapped; index is the game's slot in AllAppsScreen.gameIds. */
	void selectGame(int index);

	/** The settings button in the top left corner of the grid was tapped. */
	void showMenu();
}
