package app.zenrino;

/** What the codeword keypad asks of the game's settings. */
public interface GridConfig {

	/** Whether each placed letter shows its number on the keypad. */
	boolean isShowingIndexes();
}
