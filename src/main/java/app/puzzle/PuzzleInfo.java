/*
 * Puzzle settings that add a level, a second seed, a column limit, a title, an answer, a start
 * position and a fixed difficulty to the inherited game settings, and serialise some of them after
 * the superclass fields.
 */
package app.puzzle;

import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleType;
import app.settings.ByteStream;

public class PuzzleInfo
extends GameSettings {
    private String title;
    /**
     * -1 means no level has been set.
     */
    private int level = -1;
    private int variant2;
    private int seed2;
    private String answer;
    /** Where the puzzle starts in its series (0 for a new one). */
    private int position;
    /** The difficulty the puzzle is fixed at (target-difficulty mode), or -1. */
    private int fixedDifficulty = -1;

    /**
     * The column limit is the value setVariant stores, not the inherited getVariant.
     */
    @Override
    public int getMaxCols() {
        return this.variant2;
    }

    public PuzzleInfo(PuzzleType puzzleType) {
        super(puzzleType);
    }

    public String getAnswer() {
        return this.answer;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getSeed2() {
        return this.seed2;
    }

    @Override
    public String getAlternateName() {
        // "WP" for the word puzzle variant, "NP" for any other.
        return this.getVariant() == PuzzleType.WORD_PUZZLE ? "WP" : "NP";
    }

    public String getTitle() {
        return this.title;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setVariant(int variant) {
        this.variant2 = variant;
    }

    public final void setSeed2(int seed) {
        this.seed2 = seed;
    }

    @Override
    public boolean equals(Object object) {
        // The cast below relies on super.equals returning false for objects that are not
        // PuzzleInfo. Title, answer, position and fixed difficulty are not compared.
        if (!super.equals(object)) {
            return false;
        }
        PuzzleInfo puzzleInfo = (PuzzleInfo)object;
        if (this.getVariant() != puzzleInfo.getVariant()) {
            return false;
        }
        if (this.getHintLimit() != puzzleInfo.getHintLimit()) {
            return false;
        }
        if (this.getTimeLimit() != puzzleInfo.getTimeLimit()) {
            return false;
        }
        if (this.seed2 != puzzleInfo.seed2) {
            return false;
        }
        if (this.variant2 != puzzleInfo.variant2) {
            return false;
        }
        return this.level == puzzleInfo.level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeTo(ByteStream byteStream) {
        // readFrom must read the same fields in this order: seed2, level, variant2, a null string,
        // mistakes and a trailing 0. Title, answer, position and fixed difficulty are not written,
        // so readFrom leaves them as they were.
        super.writeTo(byteStream);
        byteStream.writeInt(this.seed2);
        byteStream.writeInt(this.level);
        byteStream.writeInt(this.variant2);
        byteStream.writeString(null);
        byteStream.writeInt(this.mistakes);
        byteStream.writeInt(0);
    }

    @Override
    public void readFrom(ByteStream byteStream) {
        super.readFrom(byteStream);
        this.seed2 = byteStream.readInt();
        this.level = byteStream.readInt();
        this.variant2 = byteStream.readInt();
        // The string and the final int are read only to keep the stream aligned and are discarded.
        byteStream.readString();
        this.mistakes = byteStream.readInt();
        byteStream.readInt();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean hasFixedDifficulty() {
        return this.fixedDifficulty != -1;
    }

    public int getFixedDifficulty() {
        return this.fixedDifficulty;
    }

    public void setFixedDifficulty(int difficulty) {
        this.fixedDifficulty = difficulty;
    }
}
