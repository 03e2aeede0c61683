/*
 * Holds one crossword square: its position and GridType, the answer letter, the player's entry and
 * the words crossing it. Horizontal and vertical links serve letter squares, while placeWord and
 * removeWord keep up to two clue words on a clue square, ordered by where each starts, and write
 * the square's position into each word's arrow clue coordinates. getLabel shows the player's entry
 * or, failing that, the one-based index label.
 */
package app.crossword.grid;

import app.lang.Alphabet;

import java.io.Serializable;

public class GridCell implements Serializable {
    /**
     * Transient fields here and below are skipped by Java serialization and come back as defaults
     * after reading.
     */
    private transient byte answerCode;
    private char actualLetter;
    private String actualLetterAsString;
    private boolean selected;
    private int index;
    private int clueNumber;
    private String userLetterAsString;
    private String displayLabel;
    private GridWord horizontalWord;
    private GridWord verticalWord;
    private GridWord primaryWord;
    private GridWord secondaryWord;
    private boolean givenToUser;
    private boolean valid;
    private transient boolean checked;
    public transient int hintX;
    public transient int hintY;
    public transient String hintText;
    /**
     * When set, setUserLetterIndex takes the player's letter text from this array by index instead
     * of formatting the given character.
     */
    private transient String[] letterOptions;

    /**
     * -1 means no answer letter is assigned; reset restores it.
     */
    private int letterIndex = -1;

    /**
     * -1 means the player has entered nothing; setUserLetterIndex(-1, c) also clears the entry
     * text, so getLabel falls back to the index label.
     */
    private int userLetterIndex = -1;
    public int column;
    public int row;
    public GridType gridType;
    private transient Alphabet letterFormatter;
    public transient boolean circled;

    public GridCell(int column, int row, GridType gridType, Alphabet alphabet) {
        this.column = column;
        this.row = row;
        this.gridType = gridType;
        letterFormatter = alphabet;
    }

    /**
     * Writes this square's column and row into the word's arrow clue position.
     */
    private void assignPrimaryWord(GridWord gridWord) {
        primaryWord = gridWord;
        primaryWord.arrowClueX = column;
        primaryWord.arrowClueY = row;
    }

    private void assignSecondaryWord(GridWord gridWord) {
        secondaryWord = gridWord;
        secondaryWord.arrowClueX = column;
        secondaryWord.arrowClueY = row;
    }

    public final void setLetterIndexAndCode(int i, byte code) {
        letterIndex = i;
        answerCode = code;
    }

    public void setLetterOptions(String[] allowedWordLetters) {
        letterOptions = allowedWordLetters;
    }

    /**
     * Makes the square a clue square. Placing the current primary word again only refreshes its
     * arrow position. Example: the primary starts at row 2, column 5 and the incoming word at row
     * 2, column 1; same row, smaller column, so the incoming word becomes primary and the old one
     * secondary. A word that starts later replaces any current secondary.
     */
    public void placeWord(GridWord incomingWord) {
        gridType = GridType.CLUE;
        if (primaryWord == null || primaryWord == incomingWord) {
            assignPrimaryWord(incomingWord);
            return;
        }
        // the word starting earlier in reading order (row, then column) becomes the primary word
        if (incomingWord.startY < primaryWord.startY
                || (incomingWord.startY == primaryWord.startY && incomingWord.startX < primaryWord.startX)) {
            assignSecondaryWord(primaryWord);
            assignPrimaryWord(incomingWord);
            return;
        } else {
            assignSecondaryWord(incomingWord);
            return;
        }
    }

    /**
     * Clears the answer and the crossing word links, but leaves the clue words, the player's
     * entry, the flags and the index label as they are.
     */
    public void reset() {
        gridType = GridType.EMPTY;
        letterIndex = -1;
        answerCode = 0;
        actualLetter = 0;
        actualLetterAsString = null;
        horizontalWord = null;
        verticalWord = null;
    }

    public final void setClueNumber(int i) {
        clueNumber = i;
    }

    /**
     * The label is one-based: index 0 gives "1".
     */
    public final void setIndex(int i) {
        index = i;
        displayLabel = new StringBuffer().append(i + 1).toString();
    }

    /**
     * Giving a square copies the answer into the player's entry when the indices differ, so the
     * label then shows the answer.
     */
    public final void setGivenToUser(boolean flag) {
        givenToUser = flag;
        if (givenToUser && userLetterIndex != letterIndex)
            setUserLetterIndex(letterIndex, actualLetter);
    }

    public final void setHorizontalWord(GridWord gridWord) {
        horizontalWord = gridWord;
    }

    public void setChecked(boolean flag) {
        checked = flag;
    }

    public final void setSelected(boolean flag) {
        selected = flag;
    }

    public final void setUserLetterAsString(String s) {
        userLetterAsString = s;
    }

    /**
     * With letter options the text is letterOptions[i], so i must be a valid index into that
     * array; otherwise the character is upper-cased through the alphabet and turned into a
     * one-character string.
     */
    public void setUserLetterIndex(int i, char c) {
        userLetterIndex = i;
        if (userLetterIndex == -1)
            userLetterAsString = null;
        else
            if (letterOptions != null)
                userLetterAsString = letterOptions[i];
            else
                userLetterAsString = new StringBuffer().append(letterFormatter.toUpper(c)).toString();
    }

    public void setValid(boolean flag) {
        valid = flag;
    }

    public final void setVerticalWord(GridWord gridWord) {
        verticalWord = gridWord;
    }

    public byte getAnswerCode() {
        return answerCode;
    }

    public final char getActualLetter() {
        return actualLetter;
    }

    public final String getActualLetterAsString() {
        return actualLetterAsString;
    }

    public int getLetterIndex() {
        return letterIndex;
    }

    public GridWord getPrimaryWord() {
        return primaryWord;
    }

    public GridWord getSecondaryWord() {
        return secondaryWord;
    }

    public final int getClueNumber() {
        return clueNumber;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The player's entry wins; with no entry, the one-based index label from setIndex is shown.
     */
    public final String getLabel() {
        return userLetterAsString == null ? displayLabel : userLetterAsString;
    }

    public final GridWord getHorizontalWord() {
        return horizontalWord;
    }

    public final String getUserLetterAsString() {
        return userLetterAsString;
    }

    public int getUserLetterIndex() {
        return userLetterIndex;
    }

    public final GridWord getVerticalWord() {
        return verticalWord;
    }

    public final boolean containsWord(GridWord gridWord) {
        if (gridWord == null)
            return false;
        return horizontalWord == gridWord || verticalWord == gridWord;
    }

    public final boolean isGivenToUser() {
        return givenToUser;
    }

    public boolean hasWordStart() {
        return verticalWord != null && verticalWord.leadWord != null && verticalWord.leadWord.hasStart
                || horizontalWord != null && horizontalWord.leadWord != null && horizontalWord.leadWord.hasStart;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Returns true as soon as either crossing word is INVALID; the other may be valid or absent.
     */
    public final boolean hasOnlyInvalidWords() {
        return verticalWord != null && verticalWord.validity == WordValidity.INVALID
                || horizontalWord != null && horizontalWord.validity == WordValidity.INVALID;
    }

    public boolean isRevealed() {
        if (givenToUser)
            return true;
        if (horizontalWord != null && horizontalWord.given)
            return true;
        return verticalWord != null && verticalWord.given;
    }

    public final boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        return "GridSquare [x=" + column + ", y=" + row + ", gridType=" + gridType + ", actualLetterAsString="
                + actualLetterAsString + ", selected=" + selected + ", userLetterIndex=" + userLetterIndex
                + ", clueNumber=" + clueNumber + ", userSelectedLetterAsString=" + userLetterAsString
                + ", horizontalWord=" + horizontalWord + ", verticalWord=" + verticalWord + ", givenToUser="
                + givenToUser + ", valid=" + valid + "]";
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isPartOfCompletedWord() {
        return givenToUser || (verticalWord != null && verticalWord.given)
                || (horizontalWord != null && horizontalWord.given);
    }

    /**
     * Removing the primary promotes the secondary. The word's arrow position is reset to -1 even
     * if this square did not hold it. Example: primary A, secondary B; removing A leaves B
     * primary, and then removing B turns the square BLACK.
     */
    public void removeWord(GridWord word) {
        if (secondaryWord == word) {
            secondaryWord = null;
        } else if (primaryWord == word) {
            primaryWord = secondaryWord;
            secondaryWord = null;
        }

        word.arrowClueX = -1;
        word.arrowClueY = -1;

        if (primaryWord == null && secondaryWord == null)
            gridType = GridType.BLACK;
    }

    public final void setAnswer(int letterIndex, byte answerCode, char actualLetter, String actualLetterAsString) {
        this.letterIndex = letterIndex;
        this.answerCode = answerCode;
        this.actualLetter = actualLetter;
        this.actualLetterAsString = actualLetterAsString;
    }

    public void setAnswerCode(byte answerCode) {
        this.answerCode = answerCode;
    }

    public final void setActualLetterAsString(String actualLetterAsString) {
        this.actualLetterAsString = actualLetterAsString;
    }
}
