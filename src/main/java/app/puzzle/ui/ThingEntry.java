package app.puzzle.ui;

/**
 * A word entry of a clue list that also names the vendor it comes from and its purpose, so the
 * list can be grouped and filtered by either.
 */
public interface ThingEntry extends WordEntry {
    String getVendor();

    String getPurpose();
}
