/*
 * Holds one answer in a puzzle grid: its start cell, orientation, cells, answer text, and per-type
 * data such as the clue for crosswords or placement for word puzzles. State is persisted two ways,
 * as keyed entries in a SettingsStore (saveState and load, plus partial saves of letters,
 * placement and done flags) and as a ByteStream record (serialize, then readFrom for the game part
 * and readState for progress), with each reader following its writer's order per PuzzleType. Given
 * and checked letters travel as strings of '1'/'0', one character per cell, which the apply
 * methods copy onto cells once cells is set. setWord keeps the stored and translated forms of the
 * answer in step through the alphabet chosen in the constructor.
 */
package app.crossword.grid;

import app.book.ProgressScope;
import app.lang.Alphabet;
import app.lang.AlphabetMap;
import app.lang.LanguageManager;
import app.settings.ByteStream;
import app.settings.SettingsStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Natural ordering goes through compareWith, so sorting a list of these needs puzzle set on every
 * element.
 */
public class GridWord
implements Comparable, Serializable {

    /**
     * Written as one byte by serialize, so only values that fit a byte survive the stream round
     * trip; the same holds for startY.
     */
    public int startX;
    public int startY;
    public int wordIndex;
    public boolean reversed;
    public int clueNumber;
    private String word;
    private String displayWord;
    /**
     * Loaded as 98, the code of 'b', when the store has no entry; serialized as one byte.
     */
    public int kind; // Sort of word or clue type
    public int thingType;
    public int length;
    public String clue;
    /**
     * Transient, so left out of Java serialization, but saveDoneState and the ByteStream path for
     * word search store it.
     */
    public transient boolean done;    // Indicates whether word has been solved
    public boolean given;   // Indicates whether full answer given
    /**
     * Position i here matches character i of givenLetters, wrongLetters and the typed-letter
     * string.
     */
    public GridCell[] cells; // Cells of this word
    public String wikiLink;
    public String wikiLinkInfo = "";
    /**
     * Persisted as the other word's gridIndex, or -1 for none; loading restores only placedAtIndex
     * and placedOnIndex, not this reference.
     */
    public transient GridWord placedAt; // Word this piece has been placed at
    public transient GridWord placedOn; // Word piece is placed on (or null)
    /**
     * Holds one '1' or '0' per cell; load turns an empty stored value into null.
     */
    public transient String wrongLetters; // Letters checked by user
    public transient String givenLetters; // Letters given to the user
    public transient boolean markedAsWrong;
    public transient int placedOnIndex;
    /**
     * Part of every SettingsStore key, so it must stay stable between a save and the matching
     * load.
     */
    public transient int gridIndex; // Position of word in list of grid words
    public Orientation orientation;
    /**
     * Used by setWord for the display form and by setLetters to normalize typed characters.
     */
    private transient Alphabet translator;
    public boolean validated; // Whether the answer has been validated
    public boolean partialNameInClue;
    public int[] wordLengths; // Lengths of each part of a multi-word answer, e.g. 5,4
    public int wordIndexInMultiWord = -1; // Which part of a multi-word answer this is (zero indexed)
    public int arrowClueX = -1;
    public int arrowClueY = -1;
    public transient int placedAtIndex;
    /**
     * Cleared by saveState; toString prints it in place of word when set.
     */
    public transient byte[] cachedBytes;
    public WordValidity validity = WordValidity.VALID;
    public PuzzleGrid puzzle;
    public int spareIntW;
    public int spareIntX = -1;
    public int spareIntK;
    public transient boolean checked; 
    public transient int spareFlagCount;
    public transient int spareCount;
    public boolean spareFlagR;
    public transient int spareIntG;
    public transient short spareShortA;
    public transient float spareFloat;
    public transient boolean spareFlagC;
    public int spareIntS;
    public transient short spareShortB;
    public transient double spareDouble;
    public transient short spareShortZ;
    public transient GridWord leadWord;
    public transient boolean hasStart;
    public transient boolean fixed;
    public transient boolean spareFlagX;
    public transient boolean spareFlagW;
    /**
     * Start and end positions alternate, so a set array always has even length.
     */
    public int[] italicIndices; // positions of the <I> and </I> tags within the clue with the tags removed
    /**
     * Starts as the same text as clue on load; parseItalics then strips the tags from this copy
     * only, so clue keeps them.
     */
    public String rawClue;
    /**
     * Decides whether one extra boolean sits in each crossword stream record, so it must have the
     * same value when writing and reading.
     */
    public static boolean writePartialNames;


    /**
     * Leaves puzzle null; compareWith and every save or load method read puzzle, so it must be
     * assigned before they run.
     */
    public GridWord() {
        translator = LanguageManager.getInstance().getCurrentSpec();
    }

    public GridWord(PuzzleGrid g) {
        puzzle = g;
        translator = g.getAlphabet();
    }

    /**
     * Only '1' marks a cell; other characters leave the cell as it was. For "0101", cells 1 and 3
     * are marked. Requires cells to be set and at least as long as the string.
     */
    public void applyGivenLetters() {
        if (givenLetters != null && givenLetters.length() > 0) {
            for (int i = 0; i < givenLetters.length(); i++) {
                if (givenLetters.charAt(i) == '1') {
                    cells[i].setGivenToUser(true);
                }
            }
        }
    }

    /**
     * Same scheme as applyGivenLetters but sets the checked flag; "100" marks only cell 0.
     */
    public void applyWrongLetters() {
        if (wrongLetters != null && wrongLetters.length() > 0) {
            for (int i = 0; i < wrongLetters.length(); i++) {
                if (wrongLetters.charAt(i) == '1') {
                    cells[i].setChecked(true);
                }
            }
        }
    }

    /**
     * Number, word and jigsaw puzzles put shorter words first and break ties on the answer text.
     * Crosswords never return 0: with the same orientation the lower clue number comes first and
     * equal numbers give 1; otherwise a horizontal word comes first. For example, across 3 against
     * down 1 gives -1. Other puzzle types compare the answer text only.
     */
    public int compareWith(GridWord w2) {
        int order = 1;
        if (puzzle.getPuzzleType() == PuzzleType.NUMBER_PUZZLE || puzzle.getPuzzleType() == PuzzleType.WORD_PUZZLE || puzzle.getPuzzleType() == PuzzleType.JIGSAW) {
            if (cells.length>w2.cells.length)
                return 1;
            else if (cells.length<w2.cells.length)
                return -1;
        } else if (puzzle.getPuzzleType() == PuzzleType.CROSSWORD) {
            if (orientation==w2.orientation)
                order = clueNumber < w2.clueNumber ? -1 : 1;
            else
                order = orientation == Orientation.HORIZONTAL ? -1 : 1;
            return order;
        }
        return word.compareTo(w2.word);
    }

    public int countUngivenCells() {
        int letterCount = 0;
        for (int i = 0; i < cells.length; i++) {
            if (!cells[i].isGivenToUser())
                letterCount++;
        }
        return letterCount;
    }

    /**
     * true returns the form made by the alphabet's translate in setWord, false the stored answer.
     */
    public String getWord(boolean translate) {
        return translate ? displayWord : word;
    }

    public int compareTo(Object o1) {
        return compareWith((GridWord) o1);
    }

    /**
     * Keys are the puzzle's prefix plus "gridWord.<gridIndex>", so with prefix P word 3 writes P +
     * "gridWord.3.x". Position, orientation ordinal and wordIndex are always written, then a
     * branch per puzzle type that load reads back in the same shape.
     */
    public void saveState(SettingsStore props, PuzzleType type, boolean writeGivenLettersAlso) {
        this.length = cells.length;
        cachedBytes = null;
        String prefix = puzzle.getPrefixSource().getPrefix() + "gridWord." + gridIndex;
        props.setIntValue(prefix + ".x", startX);
        props.setIntValue(prefix + ".y", startY);
        props.setIntValue(prefix + ".orientation", orientation.ordinal());
        props.setIntValue(prefix + ".wordIndex", wordIndex);
        if (type != PuzzleType.NUMBER_PUZZLE) {
            // A null link is replaced by an empty string in the field itself before storing.
            if (wikiLink == null)
                wikiLink = "";
            props.setString(prefix + ".wikiLink", wikiLink);
            props.setString(prefix + ".wikiLinkInfo", wikiLinkInfo);
        }
        if (type == PuzzleType.CODEWORD || type == PuzzleType.JIGSAW) {
            props.setString(prefix + ".word", word);
        } else if (type == PuzzleType.CROSSWORD) {
            props.setString(prefix + ".word", word);
            props.setIntValue(prefix + ".thingType", thingType);
            props.setIntValue(prefix + ".kind", kind);
            props.setString(prefix + ".clue", clue);
            props.setIntValue(prefix + ".clueNumber", clueNumber);
            props.setIntValue(prefix + ".arrowGridClueX", arrowClueX);
            props.setIntValue(prefix + ".arrowGridClueY", arrowClueY);
            props.setIntValue(prefix + ".wordIndexInMultiWord", wordIndexInMultiWord);
            props.setBoolean(prefix + ".validated", validated);
            saveGivenLetters(props, gridIndex, prefix);
            saveWrongLetters(props, gridIndex, prefix);
            // {5,4} is stored as "5,4"; null is stored as "", which load leaves as null.
            if (wordLengths != null) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < wordLengths.length; i++) {
                    if (i != 0)
                        sb.append(",");
                    sb.append(wordLengths[i]);
                }
                props.setString(prefix + ".wordLengths", sb.toString());
            }
            else
                props.setString(prefix + ".wordLengths", "");
        } else if (type == PuzzleType.WORD_PUZZLE || type == PuzzleType.NUMBER_PUZZLE) {
            props.setString(prefix + ".word", word);
            props.setIntValue(prefix + ".placedAt", placedAt != null ? placedAt.gridIndex : -1);
            props.setIntValue(prefix + ".placedOn", placedOn != null ? placedOn.gridIndex : -1);
            props.setBoolean(prefix + ".markedAsWrong", markedAsWrong);
            props.setBoolean(prefix + ".validated", validated);
            saveGivenLetters(props, gridIndex, prefix);
        } else {
            props.setIntValue(prefix + ".length", cells.length);
            props.setBoolean(prefix + ".done", done);
            props.setBoolean(prefix + ".given", given);
            props.setBoolean(prefix + ".reversed", reversed);
        }
        // Entries are committed only when this flag is true; otherwise a later commit on the store
        // must persist them.
        if (writeGivenLettersAlso)
            props.commit();
    }
    
    /**
     * Rewrites just the progress keys that saveState uses for crosswords, so a later load reads
     * them under the same names.
     */
    public void saveGivenAndWrong(SettingsStore ss, boolean commit) {
        String prefix = puzzle.getPrefixSource().getPrefix() + "gridWord." + gridIndex;
        saveGivenLetters(ss, gridIndex, prefix);
        saveWrongLetters(ss, gridIndex, prefix);
        ss.setBoolean(prefix + ".validated", validated);
        if (commit)
            ss.commit();
    }
    
    /**
     * Mirrors the word-puzzle progress keys of saveState without rewriting the word itself.
     */
    public void savePlacement(SettingsStore ss, boolean commit) {
        String prefix = puzzle.getPrefixSource().getPrefix() + "gridWord." + gridIndex;
        ss.setIntValue(prefix + ".placedAt", placedAt != null ? placedAt.gridIndex : -1);
        ss.setIntValue(prefix + ".placedOn", placedOn != null ? placedOn.gridIndex : -1);
        ss.setBoolean(prefix + ".markedAsWrong", markedAsWrong);
        ss.setBoolean(prefix + ".validated", validated);
        saveGivenLetters(ss, gridIndex, prefix);
        if (commit)
            ss.commit();
    }
    
    /**
     * Writes a flag string only if at least one cell is given, otherwise an empty string. With
     * four cells and only cell 2 given it stores "0010". The key comes from prefix alone.
     */
    public void saveGivenLetters(SettingsStore ss, int index, String prefix) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].isGivenToUser()) {
                char[] letters = new char[cells.length];
                for (int j = 0; j < cells.length; j++) {
                    letters[j] = cells[j].isGivenToUser() ? '1' : '0';
                }
                String let = new String(letters);
                ss.setString(prefix + ".givenLetters", let);
                return;
            }
        }
        ss.setString(prefix + ".givenLetters", "");
    }
    
    /**
     * Same scheme as saveGivenLetters for the checked flag.
     */
    public void saveWrongLetters(SettingsStore ss, int index, String prefix) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].isChecked()) {
                char[] letters = new char[cells.length];
                for (int j = 0; j < cells.length; j++) {
                    letters[j] = (cells[j].isChecked() ? '1' : '0');
                }
                String let = new String(letters);
                ss.setString(prefix + ".wrongLetters", let);
                return;
            }
        }
        ss.setString(prefix + ".wrongLetters", "");
    }

    /**
     * Stream form of saveGivenLetters; an empty string means no cell is given.
     */
    private void writeGivenLetters(ByteStream f_) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].isGivenToUser()) {
                char[] letters = new char[cells.length];
                for (int j = 0; j < cells.length; j++) {
                    letters[j] = cells[j].isGivenToUser() ? '1' : '0';
                }
                f_.writeString(new String(letters));
                return;
            }
        }
        f_.writeString(new String(""));
    }
    
    private void writeWrongLetters(ByteStream f_) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].isChecked()) {
                char[] letters = new char[cells.length];
                for (int j = 0; j < cells.length; j++) {
                    letters[j] = (cells[j].isChecked() ? '1' : '0');
                }
                f_.writeString(new String(letters));
                return;
            }
        }
        f_.writeString(new String(""));
    }

    /**
     * Takes the first character of each cell's letter and a space for empty cells; for cells
     * holding A, nothing and C it writes "A C". setLetters skips the spaces on reading.
     */
    private void writeTypedLetters(ByteStream f_) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].getUserLetterAsString() != null) {
                char[] letters = new char[cells.length];
                for (int j = 0; j < cells.length; j++) {
                    if (cells[j].getUserLetterAsString() != null) {
                        letters[j] = cells[j].getUserLetterAsString().charAt(0);
                    }
                    else {
                        letters[j] = ' ';
                    }
                }
                f_.writeString(new String(letters));
                return;
            }
        }
        f_.writeString(new String(""));
    }

    /**
     * With ProgressScope.GAME only the puzzle definition is written, the layout readFrom expects;
     * with STATE only progress, the layout readState expects; other scopes write both parts
     * interleaved in this order. The fields and their order per puzzle type must stay in step with
     * both readers.
     */
    public void serialize(ByteStream f_, PuzzleType type, ProgressScope scope) {
        length = cells.length;
        // Position and orientation are single bytes, so coordinates and ordinals must fit a byte.
        if (scope != ProgressScope.STATE) {
            f_.writeByte((byte) startX);
            f_.writeByte((byte) startY);
            f_.writeByte((byte) orientation.ordinal());
            f_.writeInt(wordIndex);
            if (type != PuzzleType.NUMBER_PUZZLE) {
                f_.writeString(wikiLink);
                f_.writeString(wikiLinkInfo);
            }
        }
        if (type == PuzzleType.CODEWORD || type == PuzzleType.JIGSAW) {
            if (scope != ProgressScope.STATE)
                f_.writeString(word);
        } else if (type == PuzzleType.CROSSWORD) {
            if (scope != ProgressScope.STATE) {
                f_.writeString(word);
                f_.writeByte((byte) thingType);
                f_.writeByte((byte) kind);
                // A null clue is written as an empty string.
                f_.writeString(clue == null ? "" : clue);
                // Clue number, arrow position and part index are single bytes; their -1 defaults
                // fit.
                f_.writeByte((byte) clueNumber);
                f_.writeByte((byte) arrowClueX);
                f_.writeByte((byte) arrowClueY);
                f_.writeByte((byte) wordIndexInMultiWord);
                // The extra boolean is present only while the static flag is on.
                if (writePartialNames)
                    f_.writeBoolean(partialNameInClue);
            }
            if (scope != ProgressScope.GAME) {
                f_.writeBoolean(validated);
                f_.writeBoolean(checked);
                writeGivenLetters(f_);
                writeWrongLetters(f_);
                writeTypedLetters(f_);
            }
            if (scope != ProgressScope.STATE) {
                // A presence flag precedes the comma-joined lengths so readFrom knows whether a
                // string follows.
                if (wordLengths != null) {
                    f_.writeBoolean(true);
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < wordLengths.length; i++) {
                        if (i != 0)
                            sb.append(",");
                        sb.append(wordLengths[i]);
                    }
                    f_.writeString(sb.toString());
                } else {
                    f_.writeBoolean(false);
                }
            }
        } else if (type == PuzzleType.WORD_PUZZLE || type == PuzzleType.NUMBER_PUZZLE) {
            if (scope != ProgressScope.STATE) {
                f_.writeString(word);
            }
            if (scope != ProgressScope.GAME) {
                // Placement is written as the other word's gridIndex in one byte, -1 when
                // unplaced.
                f_.writeByte((byte) (placedAt != null ? placedAt.gridIndex : -1));
                f_.writeByte((byte) (placedOn != null ? placedOn.gridIndex : -1));
                f_.writeBoolean(markedAsWrong);
            }
            // Validation and given letters are written for every scope, so both readers consume
            // them.
            f_.writeBoolean(validated);
            writeGivenLetters(f_);
        } else {
            if (scope != ProgressScope.STATE) {
                // Cell count as one byte, read back into length by readFrom.
                f_.writeByte((byte) cells.length);
                f_.writeBoolean(reversed);
            }
            if (scope != ProgressScope.GAME) {
                f_.writeBoolean(done);
                f_.writeBoolean(given);
            }
        }
        // Every record ends with a null string and two zero ints, which readFrom and readState
        // read and discard.
        f_.writeString(null); // placeholder
        f_.writeInt(0); // placeholder
        f_.writeInt(0); // placeholder
    }
    
    /**
     * Stores only the word-search flags under the same key prefix as saveState; commit follows the
     * flag as there.
     */
    public void saveDoneState(SettingsStore ss, boolean writeGivenLettersAlso) {
        String prefix = puzzle.getPrefixSource().getPrefix() + "gridWord." + gridIndex;
        ss.setBoolean(prefix + ".done", done);
        ss.setBoolean(prefix + ".given", given);
        if (writeGivenLettersAlso)
            ss.commit();
    }

    /**
     * Requires rawClue to be non-null. Tags must alternate "<I>", "</I>" and are matched
     * case-sensitively. For "a <I>bc</I> d", the first tag at 2 records 2, the closing tag at 7
     * records 7 - 3 = 4, rawClue becomes "a bc d" and italicIndices is {2,4}. An odd tag count,
     * such as an unclosed "<I>", leaves both rawClue and italicIndices unchanged.
     */
    public void parseItalics() {
        int italicMarker = rawClue.indexOf("<I>");
        if (italicMarker != -1) {
            ArrayList italicIndText = new ArrayList(20);
            StringBuilder buf = new StringBuilder();
            int startSearchFrom = 0;
            int tagNumber = 0;
            // Subtracting this from a tag's position gives its position in the text with tags
            // removed.
            int removedLength = 0; // total length of the tags met so far
            while (italicMarker != -1) {
                boolean itStart = tagNumber % 2 == 0;
                tagNumber++;
                italicIndText.add(italicMarker - removedLength);
                removedLength += itStart ? 3 : 4;
                // Skips empty segments, as when a tag sits at the very start.
                if (italicMarker - startSearchFrom > 0)
                    buf.append(rawClue, startSearchFrom, italicMarker);
                int tagLength = itStart ? 3 : 4;
                startSearchFrom = italicMarker + tagLength;
                String toParse = rawClue;
                italicMarker = itStart ? toParse.indexOf("</I>", startSearchFrom) : toParse.indexOf("<I>", startSearchFrom);
            }
            // Appends the text after the last tag.
            buf.append(rawClue, startSearchFrom, rawClue.length());
            // only accepted when every <I> has a matching </I>
            if (tagNumber % 2 == 0) {
                italicIndices = new int[tagNumber];
                for (int i = 0; i < tagNumber; i++) {
                    italicIndices[i] = (Integer) italicIndText.get(i);
                }
                rawClue = buf.toString();
            }
        }
    }
    
    /**
     * Reads the keys saveState writes. The orientation entry must exist, since its default -1 is
     * not a valid index. For types that read a word, that entry must exist too, because length is
     * taken from it.
     */
    public void load(SettingsStore props, int gridIndex, PuzzleType type) {
        String prefix = puzzle.getPrefixSource().getPrefix() + "gridWord." + gridIndex;
        this.gridIndex = gridIndex;
        startX = props.getIntWithDefault(prefix + ".x", -1);
        startY = props.getIntWithDefault(prefix + ".y", -1);
        orientation = Orientation.values()[props.getIntWithDefault(prefix + ".orientation", -1)];
        wordIndex = props.getIntWithDefault(prefix + ".wordIndex", -1);
        if (type != PuzzleType.NUMBER_PUZZLE) {
            wikiLink = props.getString(prefix + ".wikiLink", "");
            wikiLinkInfo = props.getString(prefix + ".wikiLinkInfo", "");
        }
        if (type == PuzzleType.CODEWORD || type == PuzzleType.JIGSAW) {
            setWord(props.getString(prefix + ".word", null));
            length = word.length();
        } else if (type == PuzzleType.CROSSWORD) {
            setWord(props.getString(prefix + ".word", null));
            length = word.length();
            // parseItalics below strips tags from rawClue while clue keeps the tagged text.
            this.rawClue = this.clue = props.getString(prefix + ".clue", null);
            clueNumber = props.getIntWithDefault(prefix + ".clueNumber", -1);
            arrowClueX = props.getIntWithDefault(prefix + ".arrowGridClueX", -1);
            arrowClueY = props.getIntWithDefault(prefix + ".arrowGridClueY", -1);
            validated = props.getBoolean(prefix + ".validated", false);
            wordIndexInMultiWord = props.getIntWithDefault(prefix + ".wordIndexInMultiWord", -1);
            thingType = props.getIntWithDefault(prefix + ".thingType", -1);
            kind = props.getIntWithDefault(prefix + ".kind", 'b');
            // Only the strings are stored here; applyGivenLetters and applyWrongLetters copy them
            // onto cells once cells is set.
            givenLetters = props.getString(prefix + ".givenLetters", null);
            if (givenLetters != null && givenLetters.length() == 0)
                givenLetters = null;
            wrongLetters = props.getString(prefix + ".wrongLetters", null);
            if (wrongLetters != null && wrongLetters.length() == 0)
                wrongLetters = null;
            // "5,4" becomes {5,4}; a part that is not an integer throws NumberFormatException.
            String wl = props.getString(prefix + ".wordLengths", null);
            if (wl != null && wl.length() > 0) {
                String[] ar = wl.split(",");
                wordLengths = new int[ar.length];
                for (int i = 0; i < ar.length; i++) {
                    wordLengths[i] = Integer.parseInt(ar[i]);
                }
            }
            parseItalics();
        } else if (type == PuzzleType.WORD_PUZZLE || type == PuzzleType.NUMBER_PUZZLE) {
            setWord(props.getString(prefix + ".word", null));
            length = word.length();
            // Only the indices are read; turning them into placedAt and placedOn is left to the
            // caller.
            placedAtIndex = props.getIntWithDefault(prefix + ".placedAt", -1);
            placedOnIndex = props.getIntWithDefault(prefix + ".placedOn", -1);
            validated = props.getBoolean(prefix + ".validated", false);
            givenLetters = props.getString(prefix + ".givenLetters", null);
            markedAsWrong = props.getBoolean(prefix + ".markedAsWrong", false);
            if (givenLetters != null && givenLetters.length() == 0)
               givenLetters = null;
        } else {
            length = props.getIntWithDefault(prefix + ".length", -1);
            done = props.getBoolean(prefix + ".done", false);
            given = props.getBoolean(prefix + ".given", false);
            reversed = props.getBoolean(prefix + ".reversed", false);
        }
    }

    /**
     * Reads what serialize writes with ProgressScope.GAME for the same type. The stream holds no
     * index, so the caller supplies gridIndex. The orientation byte must be a valid ordinal.
     */
    public void readFrom(ByteStream f_, int index, PuzzleType type) {
        gridIndex = index;
        startX = f_.readByte();
        startY = f_.readByte();
        orientation = Orientation.values()[f_.readByte()];
        wordIndex = f_.readInt();
        if (type != PuzzleType.NUMBER_PUZZLE) {
            wikiLink = f_.readString();
            wikiLinkInfo = f_.readString();
        }
        if (type == PuzzleType.CODEWORD || type == PuzzleType.JIGSAW) {
            setWord(f_.readString());
            length = word.length();
        } else if (type == PuzzleType.CROSSWORD) {
            setWord(f_.readString());
            length = word.length();
            thingType = f_.readByte();
            kind = f_.readByte();
            this.rawClue = this.clue = f_.readString();
            clueNumber = f_.readByte();
            arrowClueX = f_.readByte();
            arrowClueY = f_.readByte();
            wordIndexInMultiWord = f_.readByte();
            // Reads the extra boolean only under the same static flag setting used when writing.
            if (writePartialNames)
                partialNameInClue = f_.readBoolean();
            if (f_.readBoolean()) {
                String wl = f_.readString();
                if (wl != null && wl.length() > 0) {
                    String[] ar = wl.split(",");
                    wordLengths = new int[ar.length];
                    for (int i = 0; i < ar.length; i++) {
                        wordLengths[i] = Integer.parseInt(ar[i]);
                    }
                }
            }
            parseItalics();
        } else if (type == PuzzleType.WORD_PUZZLE || type == PuzzleType.NUMBER_PUZZLE) {
            setWord(f_.readString());
            length = word.length();
            // Placement is not part of the game record; readState fills these from a progress
            // record.
            placedAtIndex = -1;
            placedOnIndex = -1;
            
            validated = f_.readBoolean();
            givenLetters = f_.readString();
            if (givenLetters.length() == 0)
                givenLetters = null;
        } else {
            length = f_.readByte();
            reversed = f_.readBoolean();
        }
        // skip the placeholder fields
        f_.readString();
        f_.readInt();
        f_.readInt();
    }

    /**
     * Reads what serialize writes with ProgressScope.STATE. For crosswords the flags go straight
     * onto cells, so cells must be set first; empty flag strings mark nothing. Other types read
     * only the trailing placeholders.
     */
    public void readState(ByteStream f_, PuzzleType type, AlphabetMap map) {
        if (type == PuzzleType.CROSSWORD) {
            validated = f_.readBoolean();
            checked = f_.readBoolean();
            givenLetters = f_.readString();
            applyGivenLetters();
            wrongLetters = f_.readString();
            applyWrongLetters();
            setLetters(f_.readString(), map);
        } else if (type == PuzzleType.WORD_PUZZLE || type == PuzzleType.NUMBER_PUZZLE) {
            placedAtIndex = f_.readByte();
            placedOnIndex = f_.readByte();
            markedAsWrong = f_.readBoolean();
            validated = f_.readBoolean();
            givenLetters = f_.readString();
            if (givenLetters.length() == 0)
                givenLetters = null;
        } else if (type == PuzzleType.WORD_SEARCH) {
            done = f_.readBoolean();
            given = f_.readBoolean();
        }
        // skip the placeholder fields
        f_.readString();
        f_.readInt();
        f_.readInt();
    }
    
    /**
     * Character i goes to cells[i]; a space leaves that cell unchanged, so "A B" sets cells 0 and
     * 2. Each character is normalized through translator, or lowercased when there is none, then
     * looked up in map; the cell gets that index and the raw character.
     */
    public void setLetters(String letters, AlphabetMap map) {
        if (letters != null && letters.length() > 0) {
            for (int i = 0; i < letters.length(); i++) {
                char c = letters.charAt(i);
                if (c != ' ') {
                    int index = map.indexOf(translator != null ? translator.normalize(c) : Character.toLowerCase(c));
                    cells[i].setUserLetterIndex(index, c);
                }
            }
        }
    }

    /**
     * Relies on translator, which both constructors set, to build the display form.
     */
    public void setWord(String s) {
        this.word = s;
        this.displayWord = translator.translate(s);
    }

    /**
     * Prints cachedBytes decoded with the platform charset when present, otherwise the answer or
     * "null".
     */
    @Override
    public String toString() {
        return "GridWord [x=" + startX + ", y=" + startY + ", word="
                +(cachedBytes!=null?new String(cachedBytes):word==null?"null":word) + ", wordIndex=" + wordIndex + ", orientation=" + orientation + ", wordType=" + thingType 
                + ", wordKind=" + kind + ", wordLengths=" + Arrays.toString(wordLengths) + ", wordIndexInMultiWord=" + wordIndexInMultiWord
                + ", partialNameInClue=" + partialNameInClue + "]";
    }

}
