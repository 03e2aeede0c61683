package app.puzzle.ui;

/**
 * A page a game view can show in place of its game: its title, and being opened again or left.
 */
public interface PageLifecycle {
	String getTitle();

	void reopen();

	void dismiss();
}
