package app.puzzle.ui;

/**
 * What a clue list shows: its layout mode (1 one-string rows, 2 two-string rows with vendor and
 * purpose filters), its full title (toString) and the short title used beside active filters.
 */
public interface ListState {
    int getMode();

    String getShortTitle();
}
