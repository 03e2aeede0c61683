/*
 * Callbacks for a puzzle reset and for a change of its level.
 */
package app.puzzle;

public interface PuzzleListener {
    public void onReset();

    public void onLevelChanged(int level);
}
