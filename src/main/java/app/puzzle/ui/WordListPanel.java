package app.puzzle.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.StringIds;
import app.settings.Settings;
import app.effect.TextFit;
import app.graphics.Canvas2;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.hangman.ui.BorderStyle;
import app.hangman.ui.Component;
import app.hangman.ui.TextLabel;
import app.lang.LanguageManager;
import app.screen.BaseScreen;
import app.solver.SolverStringIds;
import ui.scroll.ListScrollView;

import java.util.ArrayList;

/**
 * Scrolling list of words, laid out in one or two columns.
 *
 */
public abstract class WordListPanel extends ListScrollView {
    /** If true, the items are laid out in two columns. */
    private boolean twoColumns = false;

    /**
     * Whether each item shows one string or two strings.
     */
    private ListMode listMode = ListMode.ONESTRING;

    /**
     * When false and the list shows word entries, an extra row with the more button ends the list.
     */
    private boolean showMoreAtEnd = true;

    /**
     * Item height
     */
    private int rowHeight;

    /**
     * Item height in two string mode.
     */
    private int rowHeightDouble;

    /** the entries shown in one string mode */
    private ArrayList entries;

    /**
     * The word entries shown in two string mode and in layout mode 1.
     */
    private ArrayList pairEntries;

    /**
     * The button beside each one string entry.
     */
    private TextLabel wordButton;

    /**
     * The button beside each word entry that can be opened.
     */
    private TextLabel markButton;

    /**
     * The button beside each word entry that cannot be opened.
     */
    private TextLabel unmarkButton;

    /**
     * More words button.
     */
    private TextLabel moreButton;

    /**
     * The font for the main text.
     */
    private Canvas2 font;

    /**
     * The font for the second line of two string items.
     */
    private Canvas2 fontSmall;

    /**
     * X offset of the buttons within a column.
     */
    private int textX;

    /**
     * Y offset of the buttons in a single height row.
     */
    private int textYFirst;

    /**
     * Y offset of the buttons in a double height row.
     */
    private int textYSecond;

    /**
     * X position where the second column starts.
     */
    private int secondColumnX;

    /**
     * Maximum width of the text of one string items.
     */
    private int maxWidthFirst;

    /**
     * Maximum width of the first line of two string items.
     */
    private int maxWidthLabel;

    /**
     * Maximum width of the second line of two string items.
     */
    private int maxWidthSecond;

    /**
     * Height of the normal text.
     */
    private int textHeight;

    /**
     * If true, the position of the item will be used to number the items in the list.
     */
    private boolean numbered;

    /**
     * Indicates how the words in this panel are to be layed out.
     */
    private int layoutMode;

    /**
     * Preferences for the app.
     */
    private PreferencesBase settings;

    /**
     * Receives openWord when a mark button is touched.
     */
    private PuzzleListener listener;
    /**
     * Opens words that are not in the dictionary, through the unmark button.
     */
    private Navigator menu;
    private int padding;
    private ColumnsMode columnsMode;

    /**
     * Creates a new instance of the WordListPanel.
     *
     * @param parent   the parent component
     * @param settings the settings
     * @param listener the puzzle listener for callbacks
     * @param menu     the menu
     */
    public WordListPanel(Component parent, PreferencesBase settings, PuzzleListener listener, Navigator menu) {
        super(parent);
        this.settings = settings;
        this.listener = listener;
        this.menu = menu;

        font = AppHost.instance.createPaint();
        font.setVerticalAlign(Placement.CENTER);
        font.setColor(ColorName.TEXT);
        fontSmall = AppHost.instance.createPaint();
        fontSmall.setVerticalAlign(Placement.CENTER);
        fontSmall.setColor(ColorName.secondaryText);

        wordButton = new TextLabel(this, StringIds.wordButtonText);
        wordButton.setStyle(BorderStyle.EDGED);
        wordButton.setBackgroundColor(ColorName.buttonBackground);
        markButton = new TextLabel(this, StringIds.markButtonText);
        markButton.setStyle(BorderStyle.EDGED);
        markButton.setBackgroundColor(ColorName.buttonBackground);
        unmarkButton = new TextLabel(this, SolverStringIds.unmarkButtonText);
        unmarkButton.setStyle(BorderStyle.EDGED);
        unmarkButton.setBackgroundColor(ColorName.buttonBackground);
        moreButton = new TextLabel(this, SolverStringIds.moreButtonText);
        // Eight units scaled for the device. This is the gap used around text, buttons and column
        // edges.
        padding = AppHost.instance.getDisplay().scale(8);
        // Read once here. A later setColumnsMode only takes effect on the next onSizeChanged.
        columnsMode = settings.getColumnsMode();
    }

    /**
     * Draws one entry from entries, with the word button at the right of its column. x is the
     * column offset, either 0 or secondColumnX.
     */
    private void drawWordCell(Renderer renderer, int index, int y, int x) {
        ListEntry entry = (ListEntry) this.entries.get(index);
        // The size is reset for every cell because fitFontSize may have shrunk the shared font for
        // the previous entry.
        this.font.setFontSize(this.textHeight);
        String entryText = entry.toString();
        int textWidth = this.font.getTextWidth(entryText);
        // Only overlong text is shrunk, starting one step below textHeight.
        if (textWidth > this.maxWidthFirst) {
            TextFit.fitFontSize(entryText, this.maxWidthFirst, this.textHeight - 1, this.font);
        }

        // The font is vertically centred, so itemSize / 2 puts the text on the row's middle line.
        renderer.drawText(entryText, this.left + x + this.padding, this.itemSize / 2 + y, this.font);
        this.wordButton.setPosition(this.left + x + this.textX, y + this.textYFirst);
        this.wordButton.draw(renderer);
    }

    /**
     * Draws a word entry from pairEntries. It shows markButton when the word is in the dictionary
     * and unmarkButton otherwise.
     */
    private void drawStatusCell(Renderer renderer, int index, int y, int x) {
        WordEntry entry = (WordEntry) this.pairEntries.get(index);
        this.font.setFontSize(this.textHeight);
        String entryText = entry.getDisplayText();
        int textWidth = this.font.getTextWidth(entryText);
        if (textWidth > this.maxWidthFirst) {
            TextFit.fitFontSize(entryText, this.maxWidthFirst, this.textHeight - 1, this.font);
        }

        renderer.drawText(entryText, this.left + x + this.padding, this.itemSize / 2 + y, this.font);
        if (entry.isInDictionary()) {
            this.markButton.setPosition(this.left + x + this.textX, y + this.textYFirst);
            this.markButton.draw(renderer);
        } else {
            this.unmarkButton.setPosition(this.left + x + this.textX, y + this.textYFirst);
            this.unmarkButton.draw(renderer);
        }
    }

    /**
     * Draws a double height cell: the word on the upper quarter line and the description on the
     * three-quarter line, indented by one more padding. When numbered, the entry at index 0 is
     * shown as "1. word".
     */
    private void drawTwoLineCell(Renderer renderer, int index, int y, int x) {
        WordEntry entry = (WordEntry) this.pairEntries.get(index);
        String entryText;
        if (this.numbered) {
            entryText = Integer.toString(index + 1) + ". " + entry.getWord();
        } else {
            entryText = entry.getWord();
        }

        this.font.setFontSize(this.textHeight);
        int textWidth = this.font.getTextWidth(entryText);
        if (textWidth > this.maxWidthLabel) {
            TextFit.fitFontSize(entryText, this.maxWidthLabel, this.textHeight - 1, this.font);
        }

        renderer.drawText(entryText, this.left + x + this.padding, this.itemSize / 4 + y, this.font);
        // fontSmall is reset for each cell for the same reason as font.
        this.fontSmall.setFontSize(this.textHeight);
        textWidth = this.fontSmall.getTextWidth(entry.getDescription());
        if (textWidth > this.maxWidthSecond) {
            TextFit.fitFontSize(entry.getDescription(), this.maxWidthSecond, this.textHeight - 1, this.fontSmall);
        }

        renderer.drawText(entry.getDescription(), this.left + x + this.padding * 2, this.itemSize * 3 / 4 + y, this.fontSmall);
        this.markButton.setPosition(this.left + x + this.textX, y + this.textYSecond);
        this.markButton.draw(renderer);
    }

    /**
     * Fewer than two entries always gives one column. Smart mode fits a fixed sample label into
     * half the width. Example: textHeight 20 needs a fitted size of at least 18. With width 600, a
     * 100 wide mark button and padding 8, the space is 300 - 100 - 24 = 176.
     */
    private boolean shouldUseTwoColumns() {
        if (this.listMode == ListMode.TWOSTRING && this.pairEntries != null && this.pairEntries.size() < 2) {
            return false;
        } else if (this.listMode == ListMode.ONESTRING && this.entries != null && this.entries.size() < 2) {
            return false;
        } else if (this.columnsMode == ColumnsMode.Smart) {
            // two columns only if a sample entry fits half the width at nearly full text size
            this.fontSmall.setFontSize(this.textHeight);

            int contentWidth = this.width / 2 - this.markButton.getWidth() - this.padding * 3;
            int fontSize = TextFit.fitFontSize("American Writer (1910-1988)", contentWidth, this.textHeight, this.fontSmall);

            return fontSize >= (int) (this.textHeight * 0.9);
        } else {
            return this.columnsMode == ColumnsMode.Two;
        }
    }

    /**
     * Counts rows, not entries. In two columns, 5 entries give 3 rows. Pair mode adds one row for
     * the more button when showMoreAtEnd is false. layoutMode 1 reads pairEntries even in
     * ONESTRING mode.
     */
    @Override
    protected int getItemCount() {
        int count = 0;
        if (this.listMode != ListMode.TWOSTRING && this.layoutMode != 1) {
            if (this.entries != null) {
                count = this.twoColumns ? (int) Math.ceil((double) this.entries.size() / 2.0) : this.entries.size();
            }
        } else if (this.pairEntries != null) {
            int size = this.pairEntries.size();
            if (this.twoColumns) {
                size = (int) Math.ceil((double) size / 2.0);
            }

            count = size + (this.showMoreAtEnd ? 0 : 1);
        }

        return count;
    }

    /**
     * Row index maps to entries index * 2 and index * 2 + 1 in two columns, or to index in one
     * column. When the more button is used, the last row holds only that button.
     */
    @Override
    protected void drawItem(Renderer renderer, int index, int y) {
        int itemHeight = this.getItemSize();
        if (!this.showMoreAtEnd && this.listMode != ListMode.ONESTRING && index >= this.getItemCount() - 1) {
            this.moreButton.setPosition(this.left + this.padding, y + this.textYFirst);
            this.moreButton.draw(renderer);
        } else {
            if (this.twoColumns) {
                if (this.listMode == ListMode.TWOSTRING) {
                    this.drawTwoLineCell(renderer, index * 2, y, 0);
                } else if (this.layoutMode == 1) {
                    this.drawStatusCell(renderer, index * 2, y, 0);
                } else {
                    this.drawWordCell(renderer, index * 2, y, 0);
                }

                // A divider of scaled width 2 is centred on secondColumnX.
                int lineWidth = AppHost.instance.getDisplay().scale(2);
                renderer.fillRect(this.secondColumnX - lineWidth / 2, y, lineWidth, itemHeight, this.paint);
                // getItemCount2 counts entries, so an odd count leaves the right cell of the last
                // row empty.
                if (index * 2 + 1 < this.getItemCount2()) {
                    if (this.listMode == ListMode.TWOSTRING) {
                        this.drawTwoLineCell(renderer, index * 2 + 1, y, this.secondColumnX);
                    } else if (this.layoutMode == 1) {
                        this.drawStatusCell(renderer, index * 2 + 1, y, this.secondColumnX);
                    } else {
                        this.drawWordCell(renderer, index * 2 + 1, y, this.secondColumnX);
                    }
                }
            } else if (this.listMode == ListMode.TWOSTRING) {
                this.drawTwoLineCell(renderer, index, y, 0);
            } else if (this.layoutMode == 1) {
                this.drawStatusCell(renderer, index, y, 0);
            } else {
                this.drawWordCell(renderer, index, y, 0);
            }
        }

    }

    /**
     * Hit testing places each button at its row-relative Y only, then tests it with contains().
     * The first button hit ends the search.
     */
    @Override
    public void placeItem(int index, int touchX, int touchY) {
        int count = this.getItemCount();
        if (!this.showMoreAtEnd && this.listMode != ListMode.ONESTRING && index >= this.getItemCount() - 1) {
            this.moreButton.setPosition(this.left + this.padding, this.textYFirst);
            if (this.moreButton.contains(touchX, touchY)) {
                this.onMoreClicked();
            }
        } else if (index < count) {
            for (int col = 0; col < (this.twoColumns ? 2 : 1); ++col) {
                // Same index mapping as drawItem: the left column is index * 2 and the right
                // column is index * 2 + 1.
                int entryIndex = this.twoColumns ? index * 2 + col : index;
                // Stops at the empty right cell of the last row.
                if (entryIndex >= this.getItemCount2()) {
                    break;
                }

                if (this.listMode == ListMode.TWOSTRING) {
                    this.markButton.setPosition(this.left + this.textX + (col == 1 ? this.secondColumnX : 0), this.listMode == ListMode.TWOSTRING ? this.textYSecond : this.textYFirst);
                    if (this.markButton.contains(touchX, touchY)) {
                        WordEntry entry = (WordEntry) this.pairEntries.get(entryIndex);
                        this.listener.openWord(Settings.getAppSettings().userId, LanguageManager.currentLangCode(), entry.getDictionaryId(), entry.getWordId(), entry.getWord());
                        break;
                    }
                } else if (this.layoutMode == 1) {
                    WordEntry entry = (WordEntry) this.pairEntries.get(entryIndex);
                    this.markButton.setPosition(this.left + this.textX + (col == 1 ? this.secondColumnX : 0), this.listMode == ListMode.TWOSTRING ? this.textYSecond : this.textYFirst);
                    this.unmarkButton.setPosition(this.left + this.textX + (col == 1 ? this.secondColumnX : 0), this.listMode == ListMode.TWOSTRING ? this.textYSecond : this.textYFirst);
                    if (entry.isInDictionary() && this.markButton.contains(touchX, touchY)) {
                        this.listener.openWord(Settings.getAppSettings().userId, LanguageManager.currentLangCode(), entry.getDictionaryId(), entry.getWordId(), entry.getWord());
                        break;
                    }

                    if (!entry.isInDictionary() && this.unmarkButton.contains(touchX, touchY)) {
                        // Spaces become underscores before the word is passed to the menu.
                        String newWord = entry.getWord().replace(" ", "_");
                        this.menu.showWord((BaseScreen) getRoot(), newWord);
                        break;
                    }
                } else {
                    this.wordButton.setPosition(this.left + this.textX + (col == 1 ? this.secondColumnX : 0), this.textYFirst);
                    if (this.wordButton.contains(touchX, touchY)) {
                        ListEntry entry = (ListEntry) this.entries.get(entryIndex);
                        this.onEntryClicked(entry);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Gets the item size.
     *
     * @return the item size
     */
    @Override
    public int getItemSize() {
        // Rows are double height only in TWOSTRING mode.
        return this.listMode == ListMode.TWOSTRING ? this.rowHeightDouble : this.rowHeight;
    }

    /**
     * Gets the current list of entries for the puzzle.
     *
     * @return the list of entries
     */
    public final ArrayList getEntries() {
        return this.entries;
    }

    /**
     * Gets the current list of "pair" entries for the puzzle.
     *
     * @return the list of pair entries
     */
    public final ArrayList getPairEntries() {
        return this.pairEntries;
    }

    public void onMoreClicked() {
    }

    /**
     * Entry count, not row count, of the list the current modes read. That list must already be
     * set.
     */
    protected int getItemCount2() {
        return this.listMode != ListMode.TWOSTRING && this.layoutMode != 1 ? this.entries.size() : this.pairEntries.size();
    }

    /**
     * Order matters. Buttons are sized first because the column decision reads markButton's width.
     * Text offsets and maximum widths are derived last. super runs again at the end, after these
     * values are updated.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // The word button is measured at half the single row height. The mark and unmark buttons
        // are measured at half the double row height.
        this.font.setFontSize(this.rowHeight / 2);
        int maxButtonWidth = this.font.getTextWidth(AppHost.instance.getString(StringIds.wordButtonText));
        this.wordButton.onSizeChanged(maxButtonWidth, this.rowHeight * 3 / 4);
        this.font.setFontSize(this.rowHeightDouble / 2);
        int maxMarkWidth = this.font.getTextWidth(AppHost.instance.getString(StringIds.markButtonText));
        // In layoutMode 1, mark and unmark sit in single height rows, so they take three quarters
        // of rowHeight.
        this.markButton.onSizeChanged(maxMarkWidth, (this.layoutMode == 1 ? this.rowHeight : this.rowHeightDouble) * 3 / 4);
        int maxUnmarkWidth = this.font.getTextWidth(AppHost.instance.getString(SolverStringIds.unmarkButtonText));
        this.unmarkButton.onSizeChanged(maxUnmarkWidth, (this.layoutMode == 1 ? this.rowHeight : this.rowHeightDouble) * 3 / 4);
        // Layout 1 reserves the wider of mark and unmark. Layout 2 in ONESTRING keeps the word
        // button width. Every other case uses the mark width.
        int buttonWidth = maxButtonWidth;
        if (this.layoutMode == 1) {
            buttonWidth = Math.max(maxMarkWidth, maxUnmarkWidth);
        } else if (this.layoutMode != 2 || this.listMode != ListMode.ONESTRING) {
            buttonWidth = maxMarkWidth;
        }

        this.twoColumns = this.shouldUseTwoColumns();
        this.secondColumnX = width / 2;
        // Buttons are centred vertically within their row.
        this.textYFirst = (this.rowHeight - this.wordButton.getHeight()) / 2;
        this.textYSecond = (this.rowHeightDouble - this.markButton.getHeight()) / 2;
        if (this.twoColumns) {
            // Example: width 600, buttonWidth 80, padding 8. Then secondColumnX is 300, textX is
            // 212, maxWidthFirst and maxWidthLabel are 204, and maxWidthSecond is 196.
            this.textX = this.secondColumnX - buttonWidth - this.padding;
            this.maxWidthFirst = this.textX - this.padding;
            this.maxWidthLabel = this.textX - this.padding;
            this.maxWidthSecond = this.textX - this.padding * 2;
        } else {
            this.textX = width - buttonWidth - this.padding;
            this.maxWidthFirst = this.textX - this.padding;
            this.maxWidthLabel = this.textX - this.padding;
            this.maxWidthSecond = this.textX - this.padding * 2;
        }

        this.moreButton.onSizeChanged(width - this.padding * 2, this.itemSize * 3 / 4);
        super.onSizeChanged(width, height);
    }

    /**
     * Sets the list mode.
     *
     * @param listMode the new list mode
     */
    public final void setListMode(ListMode listMode) {
        this.listMode = listMode;
        // Only the inherited layout is redone. twoColumns and the text offsets keep their values
        // until this class's onSizeChanged runs again.
        super.onSizeChanged(this.width, this.height);
    }

    /**
     * Sets the list of entries to be viewed.
     *
     * @param entries the list of entries
     */
    public final void setEntries(ArrayList entries) {
        // The caller's list is kept by reference. Call getItemCount again after changing it.
        this.entries = entries;
    }

    /**
     * Sets the list of "pair" entries to be viewed.
     *
     * @param pairEntries the list of entries
     */
    public final void setPairEntries(ArrayList pairEntries) {
        this.pairEntries = pairEntries;
    }

    /**
     * Update the sizes of this list.
     */
    public void updateSizes() {
        // Must run before onSizeChanged, which sizes everything from these heights. Example: font
        // size 20 gives scale(40) and scale(50). textHeight is half of rowHeight, rounded down by
        // integer division, so 41 gives 20.
        int fontSize = this.settings.getWordFontSize();
        this.rowHeight = AppHost.instance.getDisplay().scale(fontSize * 2);
        this.rowHeightDouble = AppHost.instance.getDisplay().scale((int) (fontSize * 2.5D));
        this.textHeight = (int) Math.ceil((double)(this.rowHeight / 2));
    }

    /**
     * Applied on the next onSizeChanged.
     */
    public final void setColumnsMode(ColumnsMode columnsMode) {
        this.columnsMode = columnsMode;
    }

    /**
     * Sets the layout mode.
     *
     * @param layoutMode the new layout mode
     */
    public final void setLayoutMode(int layoutMode) {
        // In mode 1 markButton is resized to single row height, otherwise to double row height.
        // Its width is measured with whatever size the font last had.
        this.layoutMode = layoutMode;
        int markButtonWidth = this.font.getTextWidth(AppHost.instance.getString(StringIds.markButtonText));
        if (layoutMode == 1) {
            this.markButton.onSizeChanged(markButtonWidth, this.rowHeight * 3 / 4);
        } else {
            this.markButton.onSizeChanged(markButtonWidth, this.rowHeightDouble * 3 / 4);
        }

    }

    /**
     * Called when the word button beside a one string entry is touched.
     */
    public abstract void onEntryClicked(ListEntry entry);
}
