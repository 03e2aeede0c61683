package app.puzzle.ui;

/**
 * The filters a search or a started puzzle applies: which kinds of words to leave out or keep,
 * whether cryptic hint letters must keep their order, and whether the extra filters are locked
 * (left at their defaults).
 */
public class GridCell {
    /** Cryptic hints: the hint letters appear in the answer in the given order. */
    public boolean ordered;
    public boolean across;
    public boolean hidden;
    public boolean solved;
    public boolean check;
    /** True while the extra filters are at their defaults. */
    public boolean locked = true;

    public boolean isLocked() {
        return locked;
    }

    /** Whether any filter narrows the results. */
    public boolean isFiltered() {
        return across || hidden || solved || check || !locked;
    }
}
