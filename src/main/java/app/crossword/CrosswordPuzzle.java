/*
 * Extends the game settings with crossword fields: a clue filter, a title, a lock flag and
 * per-clue answered flags. These are serialized after the superclass fields. readFrom rebuilds the
 * answered flags from the title rather than reading them. The answered flags and highlighted cells
 * are never written to the stream.
 */
package app.crossword;

import app.crossword.grid.Category;
import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleType;
import app.settings.ByteStream;
import java.util.Objects;

public class CrosswordPuzzle extends GameSettings {
    private ClueFilter filter;
    private boolean[] answered;
    private String title;
    private int[] highlightedCells;
    private boolean locked2;

    public CrosswordPuzzle() {
        super(PuzzleType.CROSSWORD);
    }

    @Override
    public int getMaxRows() {
        return -1;
    }

    public final ClueFilter getFilter() {
        return this.filter;
    }

    public final boolean[] getAnswered() {
        return this.answered;
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryName() {
        return Category.nameOf(getLanguage());
    }

    public int[] getHighlightedCells() {
        return this.highlightedCells;
    }

    /**
     * Index 0 is skipped, so an array of length 0 or 1 counts as fully answered; a null array
     * throws.
     */
    public boolean isFullyAnswered() {
        for (int num = 1; num < answered.length; num++) {
            if (!answered[num]) {
                return false;
            }
        }
        return true;
    }

    public boolean isLocked2() {
        return locked2;
    }

    @Override
    public String getDisplayLabel() {
        // Only the US category with label "en" or "fr" gets the subtitle appended, so "en" becomes
        // "en-" followed by the subtitle.
        if (getLanguage() == Category.US && (label.equals("en") || label.equals("fr"))) {
            return label + "-" + subtitle;

        }
        return label;
    }

    public final void setFilter(ClueFilter filter) {
        this.filter = filter;
    }

    public final void setAnswered(boolean[] answered) {
        this.answered = answered;
    }

    /**
     * The answered flags and highlighted cells are not compared, so two puzzles that differ only
     * there are equal here.
     */
    @Override
    public boolean equals(final Object o) {
        if (super.equals(o)) {
            final CrosswordPuzzle legend = (CrosswordPuzzle) o;
            return this.filter == legend.filter && Objects.equals(this.title, legend.title) && this.locked2 == legend.locked2;
        }
        return false;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setHighlightedCells(final int[] highlightedCells) {
        this.highlightedCells = highlightedCells;
    }

    public void setLocked2(boolean locked2) {
        this.locked2 = locked2;
    }

    @Override
    public void writeTo(final ByteStream out) {
        super.writeTo(out);
        // The filter is stored by ordinal, so reordering the ClueFilter constants changes how
        // saved data reads back.
        out.writeInt(this.filter.ordinal());
        out.writeString(this.title);
        // The null string keeps a slot that readFrom reads and discards; the write order and the
        // read order must stay identical.
        out.writeString(null);
        out.writeInt(locked2 ? 1 : 0);
        out.writeInt(mistakes);
    }

    @Override
    public void readFrom(final ByteStream in) {
        super.readFrom(in);
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        this.filter = ClueFilter.values()[in.readInt()];
        this.title = in.readString();
        this.answered = parseFlags(title, 23);
        in.readString();
        this.locked2 = in.readInt() == 1;
        this.mistakes = in.readInt();
    }
}
