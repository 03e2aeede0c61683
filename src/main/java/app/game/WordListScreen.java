/*
 * Popup listing WordEntry items in a scrolling list, each with display text and a lookup word. The
 * inner WordList switches to two columns when there are more words than rows that fit. It shrinks
 * the font of entries too wide for a column, draws a definition icon beside each entry, and
 * alternates the text colour between runs of equal-length words. Tapping an entry reports its word
 * to the GameListener through onWordSelected. setWords must be called before the list is measured
 * or drawn.
 */
package app.game;

import app.advert.AppHost;
import app.advert.ColorName;
import app.effect.TextFit;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.hangman.ui.Component;
import app.popup.ChoicePopup;
import app.screen.ScreenHolder;
import ui.scroll.ListScrollView;

import java.util.ArrayList;

public class WordListScreen extends ChoicePopup
{

    private ArrayList words;
    private boolean twoColumn;
    private Bitmap2 definitionIcon;
    private int iconSize;
    private GameListener listener6;
    private WordList wordList;
    private Canvas2 style;

    public WordListScreen(Component parent, GameListener listener) {
        super(parent, 0, true, true, null);
        // The popup's own selection callback does nothing; taps are handled by WordList.placeItem
        // instead.
        setListener(new WordListScreen.NoOpListener());
        listener6 = listener;
        wordList = new WordList(this);
        wordList.setBackgroundColor(null);
        content.setBackgroundColor(null);
        style = AppHost.instance.createPaint();
        style.setHorizontalAlign(Placement.LEFT);
        style.setVerticalAlign(Placement.CENTER);
        setOutsideTouchable(true);
    }

    /**
     * currentIndex becomes the badge count; the list keeps the caller's ArrayList, whose items
     * must be WordEntry objects.
     */
    public void setWords(ArrayList words, int currentIndex) {
        setBadgeCount(currentIndex);
        this.words = words;
    }

    @Override
    public void relayout() {
        super.relayout();
        setText("Testing, Testing");
        getContent().addChild(
                wordList,
                100, 3);
    }

    private class WordList extends ListScrollView
    {
        int alternator;
        int previousLength;

        WordList(Component parent) {
            super(parent);
        }

        // Shrinks the font of entries that do not fit the column width.
        private void wrapLongWords() {
            if (words == null) {
                return;
            }
            int defaultFontSize = itemSize / 2;
            style.setFontSize(defaultFontSize);
            // Each column loses the icon width and a 10% margin; for example, width 400 in two
            // columns with a 40 px icon gives (200 - 40) * 0.9 = 144.
            int maxWidth = twoColumn
                    ? (int) ((width / 2 - definitionIcon.getWidth()) * 0.9)
                    : (int) ((width - definitionIcon.getWidth()) * 0.9);
            int i = 0;
            while (i < words.size()) {
                WordEntry entry = (WordEntry) words.get(i);
                if (style.getTextWidth(entry.text) > maxWidth) {
                    // The value returned by TextFit is stored in wrapIndex and later passed by
                    // drawEntry to setFontSize; -1 means the default size.
                    int wrapAt = TextFit.fitFontSize(entry.text, maxWidth, defaultFontSize, style);
                    // Puts the shared paint back to the default size before the next word is
                    // measured.
                    style.setFontSize(defaultFontSize);
                    entry.wrapIndex = wrapAt;
                } else {
                    entry.wrapIndex = -1;
                }
                i++;
            }
        }

        /**
         * alternator and previousLength carry over from entry to entry in drawing order; draw
         * resets them at the start of each frame.
         */
        private void drawEntry(Renderer g, WordEntry entry, int left, int top) {
            if (entry.wrapIndex != -1) {
                style.setFontSize(entry.wrapIndex);
            }
            // Alternate the text colour whenever the word length changes.
            int len = entry.text.length();
            if (len != previousLength) {
                previousLength = len;
                alternator = (alternator + 1) % 2;
            }
            if (alternator == 0) {
                style.setColor(ColorName.WORD_TEXT);
            } else {
                style.setColor(ColorName.WORD_TEXT_ALTERNATE);
            }
            g.drawText(entry.text, left, top, style);
            if (entry.wrapIndex != -1) {
                // Restores the default size so the next entry starts from itemSize / 2.
                style.setFontSize(itemSize / 2);
            }
        }

        @Override
        protected int getItemCount() {
            // Two columns pair words into rows, rounding up: 5 words give 3 rows, and the last
            // right cell is empty.
            return twoColumn ? (words.size() + 1) / 2 : words.size();
        }

        @Override
        public int getPreferredHeight() {
            // Two columns are used once the words outnumber the rows that fit; for example, height
            // 300 with 50-pixel rows gives 6 rows, so 7 words go into two columns. wrapLongWords
            // runs after this because the column width depends on the mode. The result is at least
            // 2 rows and otherwise the smaller of the rows that fit and the rows needed.
            int visibleRows = getHeight() / getItemSize();
            twoColumn = visibleRows < words.size();
            int wordCount = getItemCount();
            wrapLongWords();
            int rowCount = Math.min(visibleRows, wordCount);
            rowCount = Math.max(2, rowCount);
            return getItemSize() * rowCount;
        }

        @Override
        protected void drawItem(Renderer g, int index, int top) {
            int defaultFontSize = itemSize / 2;
            style.setFontSize(defaultFontSize);
            // Centres the icon vertically in the row.
            int iconSpacing = (itemSize - iconSize) / 2;
            if (twoColumn) {
                int halfWidth = width / 2;
                // Row i shows word 2i on the left and 2i+1 on the right; with an odd total, the
                // right half of the last row stays empty.
                WordEntry entryA = (WordEntry) words.get(index * 2);
                drawEntry(g, entryA, left, itemSize / 2 + top);
                g.drawImageAt(definitionIcon, left + halfWidth - iconSize - padding * 3, top + iconSpacing);
                if (words.size() > index * 2 + 1) {
                    WordEntry entryB = (WordEntry) words.get(index * 2 + 1);
                    drawEntry(g, entryB, left + halfWidth, top + itemSize / 2);
                    g.drawImageAt(definitionIcon, left + width - iconSize - padding, top + iconSpacing);
                }
            } else {
                drawEntry(g, (WordEntry) words.get(index), left, itemSize / 2 + top);
                g.drawImageAt(definitionIcon, left + width - iconSize - padding, top + iconSpacing);
            }
        }

        @Override
        public void placeItem(int row, int x, int y) {
            int halfWidth = width / 2;
            int index;
            if (twoColumn) {
                index = row * 2;
                // A tap right of the midline picks the right-column word; a tap on the empty right
                // cell of the last row is ignored.
                if (x > halfWidth) {
                    index += 1;
                }
                if (index >= words.size()) {
                    return;
                }
            } else {
                index = row;
            }
            String word = ((WordEntry) words.get(index)).word;
            System.out.println("Click on row: " + row + " Word: " + word);
            ScreenHolder.instance.showCenteredPopup(WordListScreen.this);
            listener6.onWordSelected(word);
        }

        @Override
        public void draw(Renderer g) {
            // Colour alternation restarts each frame from the first word's length, so a run
            // matching that length begins in WORD_TEXT.
            alternator = 0;
            previousLength = words.size() > 0
                    ? ((WordEntry) words.get(0)).text.length()
                    : 0;
            super.draw(g);
            if (twoColumn) {
                int halfWidth = width / 2;
                // Divider bar one padding wide between the columns, inset three paddings at top
                // and bottom.
                g.drawRect(left + halfWidth - padding * 2, top + padding * 3, padding, height - padding * 6, paint);
            }
        }

        @Override
        public void onSizeChanged(int width, int height) {
            super.onSizeChanged(width, height);
            // The icon is reloaded only when its target size, 80% of the row height, changes; for
            // example, 50-pixel rows give 40-pixel icons. It is loaded before wrapLongWords, which
            // subtracts its width.
            int targetSize = (int) (0.8 * getItemSize());
            if (definitionIcon == null || iconSize != targetSize) {
                definitionIcon =
                        AppHost.instance.loadImageFile(
                                "word/definition.png",
                                targetSize,
                                targetSize);
                iconSize = targetSize;
            }
            wrapLongWords();
        }
    }

    private class NoOpListener implements ChoicePopup.SelectionListener
    {
        @Override
        public void onItemSelected(int i) {}
    }

    /**
     * text is what is drawn and compared; word is what a tap reports; wrapIndex is the font-size
     * override set by wrapLongWords.
     */
    public static class WordEntry implements Comparable
    {
        int wrapIndex;
        String text;
        String word;

        public WordEntry(String text, String word) {
            this.text = text;
            this.word = word;
        }

        public int compareText(WordEntry other) {
            return text.compareTo(other.text);
        }

        @Override
        public int compareTo(Object o) {
            return compareText((WordEntry) o);
        }
    }
}
