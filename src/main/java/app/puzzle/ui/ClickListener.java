/*
 * Callback that receives the x and y coordinates of a touch.
 */
package app.puzzle.ui;

public interface ClickListener {
    void onTouch(int x, int y);
}
