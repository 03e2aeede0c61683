package app.puzzle.ui;

/** A word picked in the codeword matches window, passed back to the game screen. */
public class GameEvent {
	public String value;

	public GameEvent(String value) {
		this.value = value;
	}
}
