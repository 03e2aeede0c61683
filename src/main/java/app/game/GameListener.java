/*
 * Callbacks a word game sends to its screen on player actions.
 */
package app.game;

public interface GameListener
{
    void onWordSelected(String word);

    void onShuffle();

    void onReveal();

    void onPuzzleFinished(boolean save);
}
