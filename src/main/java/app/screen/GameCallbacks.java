package app.screen;

/**
 * What the game views of a level screen call back into: update after an answer (Updatable), and
 * restart, which goes back to the review or settings screen.
 */
public interface GameCallbacks extends Updatable {
	void onRestart();
}
