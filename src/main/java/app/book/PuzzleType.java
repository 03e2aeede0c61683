package app.book;

/**
 * Restricted mode, entered by an account login of type 4: whether it is on and the item chosen in
 * it, which purchase reports carry. There is one at most; getInstance is null until one is made.
 */
public class PuzzleType {
	private static PuzzleType instance;
	private boolean restricted;
	private int selectedId;

	public static PuzzleType getInstance() {
		return instance;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public int getSelectedId() {
		return selectedId;
	}
}
