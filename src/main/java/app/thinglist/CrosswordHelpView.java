/*
 * Lets the user type a letter pattern, and for some puzzle types a hint, then asks a SolverSession
 * for matching words and shows them in a scrolling list with a length and count bar above it.
 * setup must run before the lifecycle and search methods, because it creates the session link,
 * helpState, the clue list and most widgets that the others read. Text changes, toggle changes and
 * type changes all go through updateSearch, which normalizes the input, splits it into word
 * lengths and either shows a prompt or starts a search. Results arrive in onWordsLoaded and
 * onWordsAdded, which fill clues, clueCount and hasMoreClues for InfoBar and ClueListView to draw.
 * Those two inner views borrow the shared paint and leave it at halfRowHeight, centre-aligned.
 */
package app.thinglist;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.LaunchMode;
import app.advert.Platform;
import app.advert.StringIds;
import app.book.ContentItem;
import app.book.ItemProgress;
import app.constants.HelpStrings;
import app.core.AssetCache;
import app.core.Debug;
import app.settings.Settings;
import app.detail.DetailScreen;
import app.effect.TextFit;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.SoftKey;
import app.graphics.Canvas2;
import app.hangman.ui.BorderStyle;
import app.hangman.ui.CheckListener;
import app.hangman.ui.CheckableControl;
import app.hangman.ui.ClickListener;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.Component;
import app.hangman.ui.ImageToggle;
import app.hangman.ui.IndexListener;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.OptionSelector;
import app.hangman.ui.SelectionListener;
import app.hangman.ui.TextLabel2;
import app.hangman.ui.TextField;
import app.hangman.ui.TextLabel;
import app.hangman.ui.ToggleButton;
import app.input.AnswerField;
import app.input.InputRouter;
import app.input.ScreenLifecycle;
import app.lang.Alphabet;
import app.lang.Alphabets;
import app.lang.LanguageManager;
import app.puzzle.ui.LanguageUtil;
import app.puzzle.ui.PuzzleBaseView;
import app.puzzle.ui.PuzzleHost;
import app.puzzle.ui.PuzzleType;
import app.puzzle.ui.ColumnsMode;
import app.puzzle.ui.SearchResults;
import app.puzzle.ui.WordSelection;
import app.puzzle.ui.WordItem;
import app.puzzle.ui.WordListener;
import app.puzzle.ui.PuzzleData;
import app.review.SettingsListView;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;
import app.settings.PreferencesBase;
import app.settings.PrefsManager;
import app.strings.CommonStrings;
import app.ui.ButtonRow;
import app.ui.LinearLayoutPanel;
import ui.scroll.ListScrollView;

import java.util.ArrayList;

/**
 * This class provides faculties to find words within letter combination. Part of crossword and codeword solver. Consists of
 * solver input from keyboard, and word list output.
 */
public class CrosswordHelpView extends PuzzleBaseView implements CheckListener, ScreenLifecycle, WordListener {

    /**
     * Search session passed to setup. search, loadMore, loadLanguage and loadRegion requests all
     * go to it.
     */
    private SolverSession puzzle;
    /**
     * Screen that holds extraFilter. createFilterScreen rebuilds it, and onStart rebuilds it when
     * the cached word list key differs. The menu item and lockToggle open it only while wordSet is
     * also non-null.
     */
    private GameScreen filterPanel;
    /**
     * Word source used for the filter settings. The filter screen is built only once both this and
     * wordsList are set, whichever of the two arrives second.
     */
    private PuzzleData wordSet;
    /**
     * Language that letterChoices and digitChoices were last built for. onStart compares it with
     * the current code and rebuilds the letters when the two differ.
     */
    private String languageCode;
    /**
     * SHOW_MATCHES when the view was built with a host, set in setup and again by showMatches,
     * otherwise DIRECT. In SHOW_MATCHES a row tap hands the word to parentListener instead of
     * opening a definition.
     */
    private LaunchMode mode;
    /**
     * WordItem results. updateSearch clears it, onWordsLoaded replaces it with the result's own
     * list, and onWordsAdded appends to it.
     */
    private ArrayList clues;
    /**
     * Result count the list rows are computed from. The three methods that touch clues keep it
     * equal to clues.size().
     */
    private int clueCount;

    /**
     * Keyboard order name last applied to answerField. "AtoZ" means the field keeps its default
     * order.
     */
    private String wordOrder;
    /**
     * Last context.isUppercase value. A change, like a change of wordOrder, makes onStart apply
     * the order again.
     */
    private boolean reverseOrder;

    private TextField answerInput;
    private TextField hintInput;
    private ImageToggle orderToggle;
    private OptionSelector typeSelector;
    private TextLabel titleLabel;
    /** Number of clues to display **/
    private int visibleClueCount = 0;
    /**
     * True only while the posted runnable writes the cleaned answer back into answerInput, so an
     * updateSearch call made during that write returns at once.
     */
    private boolean updatingAnswer2 = false;
    /**
     * True when the last page held at least minClues words. It adds the "more" footer row and the
     * "+" after the count.
     */
    private boolean hasMoreClues;
    private WordListener parentListener;
    /**
     * Set by onLanguageChanged after the language has been loaded. Until then updateSearch shows
     * LOADING and searches nothing.
     */
    private boolean loaded2 = false;
    /**
     * Pattern and hint of the last search. loadMore reuses them, so further pages belong to the
     * same query.
     */
    private String answerText;
    private String hintText;

    /**
     * On-screen letter keyboard. updatePuzzleType gives it letterChoices, or digitChoices for
     * CODEWORD.
     */
    private AnswerField answerField;

    /**
     * Non-null host means an embedded launch: SHOW_MATCHES mode, a noticeBar, and Smart columns
     * forced in onStart.
     */
    private Component hostView;
    private TextLabel clueLabel;
    private TextLabel footerLabel;

    /**
     * Holds puzzle type, filter, limit, toggles and notice text. It is created in setup, so any
     * method that reads it needs setup first.
     */
    private HelpState helpState;
    /**
     * Created only when a host is given. showMatches writes into it, so that method needs a
     * host-built view.
     */
    private TextLabel2 noticeBar;
    /**
     * Screen shown when a tapped word has clues. It also receives onWordChange updates.
     */
    private ThingListScreen cluePanel;
    /**
     * Routes answerField key presses to whichever of answerInput and hintInput is its target.
     */
    private InputRouter keyboard;
    private ToggleButton acrossToggle;
    private ToggleButton hiddenToggle;
    private ToggleButton checkToggle;
    private ToggleButton solvedToggle;
    private ToggleButton hintToggle;
    private ToggleButton lockToggle;

    private PuzzleType puzzleType;

    private ButtonRow topBar;
    private ButtonRow bottomBar;
    private InfoBar headerView;
    private TextLabel2 statusLabel;

    /**
     * Row with the back and menu buttons. It is built only outside SHOW_MATCHES, and on Swing it
     * is resized to the header height.
     */
    LinearLayoutPanel infoRow;
    LinearLayoutPanel bottomLayout;

    /**
     * rowHeight is the list row height. halfRowHeight is the font size of row text and the cap for
     * the info bar font. Both are recomputed by updateSizes.
     */
    private int halfRowHeight;
    private int rowHeight;
    private int maxTextWidth;
    private int margin;
    /** Minimum number of clues requested */
    private int minClues;

    /**
     * Lengths of the words in the pattern, split at dashes. InfoBar prints them as, for example,
     * "5/3".
     */
    private int[] gridLengths;
    public BaseScreen parentView;
    private SettingsListView extraFilter;
    /**
     * Last context.getKeyboardSize value applied to the answerField height. onStart compares it to
     * decide whether to resize.
     */
    private int lastFilterWidth;
    /**
     * Last word font size applied to the inputLayout height, which is this value times two.
     */
    private int lastTextSize;
    private LinearLayoutPanel inputLayout;

    /**
     * Current language letters with '-' appended, so a dash can split the pattern into words.
     */
    private ArrayList letterChoices;
    private LinearLayoutPanel wideLayout;
    /**
     * Current language letters with the digits '1' to '9' appended, for codeword patterns.
     */
    private ArrayList digitChoices;
    private ClueListView clueListView;
    private ColumnsMode sortMode;
    private TextLabel2 progressBar;

    /**
     * Whether each list row holds two results. It is recomputed from useTwoColumns when results
     * load, when settings change and when the list is resized.
     */
    private boolean twoColumns = false;
    /**
     * Last SearchResults received. loadMore passes it back to the session.
     */
    private SearchResults results;
    /** Current word list **/
    private String[] wordsList;
    private PuzzleContext context;
    /**
     * Paint shared with InfoBar and ClueListView. Between uses it is centre-aligned, TEXT coloured
     * and, after measuring or drawing, set to halfRowHeight.
     */
    private Canvas2 paint;

    /**
     * Builds only the widgets that do not need the session. The rest, including helpState and the
     * text fields, is created in setup.
     */
    public CrosswordHelpView(PuzzleContext context, Component host, WordListener parentListener) {
        super("CrosswordHelp", context, false);
        this.context = context;

        this.parentListener = parentListener;
        this.hostView = host;
        paint = AppHost.instance.createPaint();
        paint.setHorizontalAlign(Placement.CENTER);
        paint.setColor(ColorName.TEXT);
        clueLabel = new TextLabel(this);
        clueLabel.setStyle(BorderStyle.EDGED);
        clueLabel.setBorderColor(ColorName.LABEL_BORDER);

        footerLabel = new TextLabel(this, CommonStrings.MORE);
        footerLabel.setSelected(true);
        statusLabel = new TextLabel2(this);
        statusLabel.setOutline(false, 0);
        // The status line fills the list's place; its text is fitted to the width, on two lines if need be.
        statusLabel.setShrinkToFit(true);
        statusLabel.setHyphenation(true);
        statusLabel.setTextResId(HelpStrings.PROMPT_CROSSWORD);

        // When no parent listener is given, this view itself receives picks from cluePanel, and
        // its onWordPicked does nothing.
        cluePanel = new ThingListScreen(this, context, parentListener == null ? this : parentListener);
        puzzleType = PuzzleType.CROSSWORD;
        // Padding in scaled units, used between columns, around labels and for the info bar start.
        margin = AppHost.instance.getDisplay().scale(8);
        minClues = context.getMatchesToFetch();
        sortMode = context.getColumnsMode();

        if (host != null) {
            noticeBar = new TextLabel2(this);
            noticeBar.setHyphenation(true);
        }

        // wordsList is still null here, so measureAnswers returns at once and only the row heights
        // are set.
        updateSizes();
    }

    /**
     * Derives row sizes from the word font setting. For example, with a font size of 20 and a
     * scale that maps 40 to 40, rowHeight is 40 and halfRowHeight is 20.
     */
    private void updateSizes() {
        rowHeight = AppHost.instance.getDisplay().scale(context.getWordFontSize() * 2);
        halfRowHeight = (int) Math.ceil(rowHeight / 2);

        measureAnswers();
    }

    private void showMessage(int message) {
        ScreenHolder.instance.showMessage(message);
    }

    /**
     * Finds the widest answer text at the row font size. ClueListView uses it to size the answer
     * column, and useTwoColumns uses it to decide between one and two columns. A null wordsList
     * leaves the old width in place.
     */
    private void measureAnswers() {
        if (wordsList == null)
            return;

        maxTextWidth = 0;
        // Measure answer max width
        paint.setFontSize(halfRowHeight);

        // Both loops cover every entry of each array.
        for (int i = 0; i < wordsList.length; i++)
            maxTextWidth = Math.max(paint.getTextWidth(wordsList[i]), maxTextWidth);

        // Extra words from the context count toward the width too, so their rows fit the same
        // column.
        String[] freeWords = context.getExtraWords();
        if (freeWords != null) {
            for (int i = 0; i < freeWords.length; i++)
                maxTextWidth = Math.max(paint.getTextWidth(freeWords[i]), maxTextWidth);
        }
    }

    /**
     * Rebuilds both key sets for the current language. onStart calls it on a language change and
     * setup calls it before answerField is created.
     */
    private void setupLetterChoices() {
        letterChoices = LanguageManager.getInstance().getCurrentSpec().getLetters();
        letterChoices.add(Character.valueOf('-'));
        digitChoices = LanguageManager.getInstance().getCurrentSpec().getLetters();

        // Adds the digits 1 to 9
        for (int i = 0; i < 9; i++) {
            // With i from 0 to 8 this adds '1' through '9'. No '0' is added.
            digitChoices.add(Character.valueOf((char) ('1' + i)));
        }
    }

    /** Updates clue notification, based on help status */
    private void updateNotice() {
        // helpState computes its notice text first, so the bar below shows the current state.
        helpState.update();

        // Visibility is remembered before the update, so the layout is refreshed only when the bar
        // appears or disappears, not for a text change alone.
        boolean showNotice = progressBar.isVisible();

        String notice = helpState.getNotice();
        if (notice != null && notice.length() > 0) {
            progressBar.setVisible(true);
            progressBar.setText(notice);
        } else
            progressBar.setVisible(false);

        if (showNotice != progressBar.isVisible())
            ScreenHolder.instance.refreshIfOwned(this);
    }

    /**
     * Layout value for answerField, for example a keyboard size of 50 gives 200.
     */
    private int getKeyboardHeight() {
        return context.getKeyboardSize() * 4;
    }

    /**
     * Localized name of puzzleType for the title label. Any other enum value yields "UNKNOWN".
     */
    private String getTypeString() {
        switch (puzzleType) {
            case CRYPTIC:
                return AppHost.instance.getString(HelpStrings.CRYPTIC);
            case ANAGRAM:
                return AppHost.instance.getString(HelpStrings.ANAGRAM);

            case CODEWORD:
                return AppHost.instance.getString(HelpStrings.CODEWORD);
            case CROSSWORD:
                return AppHost.instance.getString(HelpStrings.CROSSWORD);

            case CLUE:
                return AppHost.instance.getString(HelpStrings.CLUE);

        }

        return "UNKNOWN";
    }

    /**
     * Fetches the next page with the pattern, hint and results of the last search. Only the footer
     * row tap calls it.
     */
    private void loadMore() {
        puzzle.loadMore(SolverConfig.dictionary, LanguageManager.currentLangCode(), Settings.pageIndex, answerText, hintText, minClues, helpState.getLimit(), helpState.getFilter(), results);
    }

    /**
     * Shows the inputs that fit the current type and gives answerField the matching key set.
     */
    private void updatePuzzleType() {
        int gridType;
        // Hidden first, so only the CRYPTIC branch shows the order toggle.
        orderToggle.setVisible(false);
        switch (puzzleType) {
            case CRYPTIC:
                // gridType is the type's index in the optionIds of createTypeSelector: CROSSWORD
                // 0, CLUE 1, ANAGRAM 2, CODEWORD 3, CRYPTIC 4. This lets setSelected highlight the
                // current type.
                gridType = 4;
                hintInput.setVisible(true);
                hintInput.setPlaceholder(AppHost.instance.getString(orderToggle.isChecked() ? HelpStrings.HINT_ORDERED : HelpStrings.HINT_UNORDERED));
                orderToggle.setVisible(true);
                answerField.setLetters(letterChoices);
                break;
            case ANAGRAM:
                gridType = 2;
                hintInput.setVisible(false);
                answerField.setLetters(letterChoices);
                break;
            case CODEWORD:
                gridType = 3;
                hintInput.setVisible(true);
                hintInput.setPlaceholder(AppHost.instance.getString(HelpStrings.HINT_CODEWORD));
                answerField.setLetters(digitChoices);
                break;
            case CLUE:
                gridType = 1;
                hintInput.setVisible(true);
                hintInput.setPlaceholder(AppHost.instance.getString(HelpStrings.HINT_CLUE));
                answerField.setLetters(letterChoices);
                break;
            case CROSSWORD:
                gridType = 0;
                hintInput.setVisible(false);
                answerField.setLetters(letterChoices);
                break;
            default:
                gridType = -1;
                break;
        }

        // Title reads as the localized TYPE label, ": " and the type name.
        String typeTitle = AppHost.instance.getString(StringIds.TYPE) + ": " + getTypeString();
        titleLabel.setLabel(typeTitle);
        typeSelector.setSelected(gridType);
        // If the hint field had focus but is now hidden, key presses are sent to answerInput
        // instead.
        if (answerField.isVisible() && hintInput.isFocused() && !hintInput.isVisible())
            keyboard.setTarget(answerInput);

        // Outside CLUE, blanks are '?', the same character that updateSearch writes in place of
        // spaces in the answer.
        if (puzzleType == PuzzleType.CLUE)
            answerField.setSpaceChar(' ');
        else
            answerField.setSpaceChar('?');

        updateNotice();
    }

    /**
     * Either this or setWordList can be the call that completes the pair and builds the filter
     * screen.
     */
    public void setWordSource(PuzzleData wordSet) {
        this.wordSet = wordSet;

        if (wordsList != null && wordSet != null) {
            createFilterScreen();
        }
    }

    /**
     * Prepares the embedded pick mode: fills the answer, clears the hint, and passes the match
     * count and type to helpState. It does not start a search itself.
     */
    public void showMatches(BaseScreen context, PuzzleType helpType, String answer, int matchCount, String hints) {
        parentView = context;
        mode = LaunchMode.SHOW_MATCHES;

        noticeBar.setText(hints);

        answerInput.setText(answer);
        hintInput.setText("");
        helpState.setMatchCount(matchCount, false);
        puzzleType = helpType;
        helpState.setType(puzzleType, false);
    }

    @Override
    public void onWordPicked(WordItem item) {
    }

    public final void setSortMode(ColumnsMode mode) {
        this.sortMode = mode;

        cluePanel.setSortOrder(mode);
    }

    @Override
    public void onSourceChanged(PuzzleData source) {
        setWordSource(source);
    }

    /**
     * Stores the list and measures its widths. Without a word source, helpState is reset unless
     * SolverConfig.loadMode is 1.
     */
    public void setWordList(String[] w) {
        wordsList = w;
        measureAnswers();

        if (wordsList != null && wordSet != null)
            createFilterScreen();
        else if (SolverConfig.loadMode != 1)
            helpState.reset();
    }

    @Override
    public void onCheckChanged(CheckableControl source, boolean value) {
        // The filter toggles have their own listeners, so only orderToggle is handled here. Its
        // state becomes the filter's ordered flag and the placeholder, then the search restarts at
        // offset 0.
        if (source == orderToggle) {
            helpState.getFilter().ordered = orderToggle.isChecked();
            hintInput.setPlaceholder(AppHost.instance.getString(orderToggle.isChecked() ? HelpStrings.HINT_ORDERED : HelpStrings.HINT_UNORDERED));
            updateSearch(true, 0);
        }
    }

    @Override
    public void onHide() {
        // Together with onShow, this keeps the keyboard visible only while the view is hidden,
        // then refreshes the layout.
        answerField.setVisible(true);
        ScreenHolder.instance.refreshIfOwned(this);
    }

    @Override
    public void addExtraItems(ArrayList menuItems, ArrayList menuIcons, ArrayList menuListeners) {
        super.addExtraItems(menuItems, menuIcons, menuListeners);

        // The definition item is added only on displays that report a menu. Its click opens the
        // filter screen when both the word source and the filter screen exist.
        if (AppHost.instance.getDisplay().hasMenu()) {
            menuItems.add(HelpStrings.MENU_DEFINITION);
            menuIcons.add("word/definition.png");
            menuListeners.add(new ClickListener() {
                @Override
                public void onClick(InteractiveWidget source) {
                    if (wordSet != null && filterPanel != null) {
                        ScreenHolder.instance.dismissCurrentPopup();
                        ScreenHolder.instance.setMainView(filterPanel);
                    }
                }
            });
        }
    }

    /**
     * Produces no game for content items.
     */
    @Override
    public ItemProgress createGame(ContentItem item) {
        return null;
    }

    /**
     * Forwards the changed word and its state to the clue screen.
     */
    @Override
    public void onWordChange(WordSelection g) {
        cluePanel.updateWord(g.word, g.state);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Applies changed settings only when context.isChanged() is set, then clears that flag. The
     * language check and updatePuzzleType run on every start.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (context.isChanged()) {
            System.out.println("Settings Changed");
            // A different word list key means the filter settings are stale, so the filter screen
            // is rebuilt and widths are measured again.
            if (!AssetCache.getInstance().getWordListKey().equals(context.getWordListKey())) {
                filterPanel = new GameScreen("ExtraFilters", this);
                extraFilter = new SettingsListView(filterPanel, context.getFilterSettings(wordSet));

                filterPanel.setTitle(AppHost.instance.getString(HelpStrings.EXTRA_FILTERS));
                filterPanel.setContent(extraFilter);
                extraFilter.setScrollBar(filterPanel);
                measureAnswers();
            }

            // A changed keyboard size resizes answerField in both layouts, for example 50 gives a
            // height value of 200.
            if (lastFilterWidth != context.getKeyboardSize()) {
                lastFilterWidth = context.getKeyboardSize();
                int w = getKeyboardHeight();
                primaryPane.setChildValueTypeFor(answerField, w, 1);
                wideLayout.setChildValueTypeFor(answerField, w, 1);

                ScreenHolder.instance.refreshIfOwned(this);
            }

            String order = context.getKeyboardType();
            // Order or case changes apply the order again. "AtoZ" clears any custom order with
            // null.
            if (!wordOrder.equals(order) || reverseOrder != context.isUppercase()) {
                wordOrder = order;
                reverseOrder = context.isUppercase();
                if (order.equals("AtoZ"))
                    answerField.setOrder(null);
                else
                    answerField.setOrder(Alphabets.forOrder(order));
            }

            // The input row is twice the word font size in both layouts, for example 18 gives 36.
            if (lastTextSize != context.getWordFontSize()) {
                lastTextSize = context.getWordFontSize();
                primaryPane.setChildValueTypeFor(inputLayout, lastTextSize * 2, 2);
                wideLayout.setChildValueTypeFor(inputLayout, lastTextSize * 2, 2);

                ScreenHolder.instance.refreshIfOwned(this);
            }
            answerInput.setPlaceholder(AppHost.instance.getString(HelpStrings.HINT_ANSWER));

            helpState.reload();
            // The lock toggle shows the inverse of the filter lock, so it is checked while the
            // filter is unlocked.
            lockToggle.setChecked(!helpState.getFilter().isLocked());

            updateSizes();

            minClues = context.getMatchesToFetch();

            // An embedded view always uses Smart columns. A standalone one follows the setting.
            if (hostView != null)
                sortMode = ColumnsMode.Smart;
            else
                sortMode = context.getColumnsMode();

            setSortMode(sortMode);

            // Runs after setSortMode because useTwoColumns reads sortMode.
            twoColumns = clueListView.useTwoColumns();

            // The flag is cleared before the search, so this block runs once per settings change.
            context.setChanged(false);

            updateSearch(true, 0);
        }

        // A language change rebuilds the key sets. updatePuzzleType then gives answerField the new
        // set.
        if (!languageCode.equals(LanguageManager.currentLangCode())) {
            languageCode = LanguageManager.currentLangCode();
            setupLetterChoices();
        }

        updatePuzzleType();
    }

    /**
     * Appends a further page. hasMoreClues keeps the footer while a full page arrived. For
     * example, with minClues 50, a page of 50 keeps the footer and a page of 37 removes it.
     */
    @Override
    public void onWordsAdded(SearchResults wordsAdded) {
        results = wordsAdded;

        clues.addAll(wordsAdded.words);
        clueCount += wordsAdded.words.size();
        hasMoreClues = wordsAdded.words.size() >= minClues;

        // The count shown in InfoBar becomes the full size, not just the new page.
        visibleClueCount = clues.size();
        clueListView.relayout();

        ScreenHolder.instance.finishFrame();
    }

    /**
     * Shows an offline message when there is no connection. Otherwise it shows the detail screen
     * in its loading state before requesting the definition.
     */
    @Override
    public void showWord(BaseScreen context, String title) {
        if (!AppHost.instance.isConnected()) {
            ScreenHolder.instance.showMessage(AppHost.instance.getString(CommonStrings.OFFLINE));
            return;
        }

        DetailScreen detailView = getDetailScreen();
        detailView.reset();
        detailView.showLoading();
        ScreenHolder.instance.setMainView(detailView);
        detailView.setParent(context);
        openDefinition(title, false, LanguageManager.currentLangCode(), null);
    }

    /**
     * The Debug block recomputes row sizes and the heights of the info bar and input row. On Swing
     * the header row follows the header height.
     */
    @Override
    public void onSizeChanged(int w, int h) {
        if (Debug.enabled) {
            updateSizes();
            primaryPane.setChildValueTypeFor(headerView, getInfoBarHeight(), 2);
            wideLayout.setChildValueTypeFor(headerView, getInfoBarHeight(), 2);

            lastTextSize = context.getWordFontSize();
            primaryPane.setChildValueTypeFor(inputLayout, lastTextSize * 2, 2);
            wideLayout.setChildValueTypeFor(inputLayout, lastTextSize * 2, 2);
        }
        if (AppHost.instance.getPlatform() == Platform.SWING) {
            int heightLayoutRow = AppHost.instance.getDisplay().getHeaderHeight();
            infoRow.setChildValueTypeFor(backButton, heightLayoutRow, 2);
            infoRow.setChildValueTypeFor(getMenuImage(), heightLayoutRow, 2);
            bottomLayout.setChildValueTypeFor(infoRow, heightLayoutRow, 2);
        }

        // The title label is selected only on screens that are not small.
        titleLabel.setSelected(!isSmallScreen());

        super.onSizeChanged(w, h);
    }

    /**
     * Replaces all results. clues now refers to the result's own list, so a later onWordsAdded
     * appends into that list.
     */
    @Override
    public void onWordsLoaded(SearchResults words) {
        results = words;
        visibleClueCount = (clues = words.words).size();
        clueCount = clues.size();
        // A CLUE search never shows the "more" footer. Other types show it when a full page of at
        // least minClues arrived.
        hasMoreClues = clues.size() >= minClues && puzzleType != PuzzleType.CLUE;

        // Columns are decided before the list resets its scroll and is shown.
        twoColumns = clueListView.useTwoColumns();

        clueListView.resetScroll();
        // No results shows the status line instead of the list. A filtered search also gets
        // advice: change filters, or enable hints when hints are off and the account type is 1.
        if (clues.size() == 0) {
            // No items were loaded
            StringBuffer statusText = new StringBuffer(AppHost.instance.getString(CommonStrings.NO_RESULTS));
            if (helpState.getFilter().isFiltered()) {
                statusText.append(", ");
                if (helpState.isHints() || Settings.getAppSettings().accountType != 1)
                    statusText.append(AppHost.instance.getString(HelpStrings.NO_RESULTS_CHANGE_FILTERS));
                else
                    statusText.append(AppHost.instance.getString(HelpStrings.NO_RESULTS_ENABLE_HINTS));
            }

            statusLabel.setText(statusText.toString());

            // The layout is refreshed only when the status line and the list swap visibility.
            // Otherwise only finishFrame is called.
            if (!statusLabel.isVisible()) {
                statusLabel.setVisible(true);
                clueListView.setVisible(false);

                ScreenHolder.instance.refreshIfOwned(this);
            } else
                ScreenHolder.instance.finishFrame();
        } else {
            // Mirrors the empty case: the list replaces the status line, with a relayout only on a
            // swap.
            if (!clueListView.isVisible()) {
                statusLabel.setVisible(false);
                clueListView.setVisible(true);

                ScreenHolder.instance.refreshIfOwned(this);
            } else
                ScreenHolder.instance.finishFrame();
        }
    }

    @Override
    public void onLanguageChanged(boolean defaultSelected, boolean downloaded) {
        // When the default language was chosen, the stored language preference is overwritten and
        // a DIRECT view clears its inputs.
        if (defaultSelected) {
            // Clear out previous answer
            PrefsManager.getInstance().getDefaultPrefs().putString(PreferencesBase.getSettingsPrefix() + "preferences.selectedLanguage", "99");

            resetAnswers();
        }

        // Marks the language as loaded before loading, so the search below is no longer held at
        // LOADING.
        loaded2 = true;
        puzzle.loadLanguage(SolverConfig.dictionary, LanguageManager.currentLangCode());
        // A region list is loaded in addition only when the app country is "CH".
        if (Settings.getAppSettings().country.equals("CH"))
            this.puzzle.loadRegion(Settings.getAppSettings().country, LanguageManager.currentLangCode());

        updateNotice();

        // An embedded pick view does not search on a language change.
        if (this.mode != LaunchMode.SHOW_MATCHES) {
            updateSearch(true, 0);

            ScreenHolder.instance.finishFrame();
        }
    }

    /**
     * Clears the inputs and the context word list, only in DIRECT mode.
     */
    public void resetAnswers() {
        if (mode == LaunchMode.DIRECT) {
            answerInput.setText("");
            hintInput.setText("");
            context.clearWordList();
        }
    }

    /**
     * Builds the filter screen for the current word source.
     */
    public void createFilterScreen() {
        filterPanel = new GameScreen("ExtraFilters", this);
        filterPanel.setTitle(AppHost.instance.getString(HelpStrings.EXTRA_FILTERS));

        // helpState gets the source before updateNotice, so the notice reflects it.
        helpState.setWordSource(wordSet);

        extraFilter = new SettingsListView(filterPanel, context.getFilterSettings(wordSet));
        filterPanel.setContent(extraFilter);
        extraFilter.setScrollBar(filterPanel);

        updateNotice();

        measureAnswers();
    }

    /**
     * Builds the popup type list that the title label opens. Its listener maps the chosen option
     * id back to a PuzzleType.
     */
    public void createTypeSelector() {
        int[] optionIds = {HelpStrings.CROSSWORD, HelpStrings.CLUE, HelpStrings.ANAGRAM, HelpStrings.CODEWORD, HelpStrings.CRYPTIC};

        typeSelector = new OptionSelector(this, optionIds, null);
        IndexListener typeListener = new IndexListener() {
            @Override
            public void onIndexChanged(int newIndex) {
                // An id that matches none of the five leaves puzzleType unchanged.
                int pressed = typeSelector.getOptionId(newIndex);

                if (pressed == HelpStrings.CROSSWORD)
                    puzzleType = PuzzleType.CROSSWORD;
                else if (pressed == HelpStrings.CLUE)
                    puzzleType = PuzzleType.CLUE;
                else if (pressed == HelpStrings.ANAGRAM)
                    puzzleType = PuzzleType.ANAGRAM;
                else if (pressed == HelpStrings.CODEWORD)
                    puzzleType = PuzzleType.CODEWORD;
                else if (pressed == HelpStrings.CRYPTIC)
                    puzzleType = PuzzleType.CRYPTIC;

                // The type is stored first. Then the inputs are adjusted, the popup is closed, the
                // layout is refreshed and a new search starts at offset 0.
                helpState.setType(puzzleType, true);

                updatePuzzleType();
                ScreenHolder.instance.dismissCurrentPopup();
                ScreenHolder.instance.refreshIfOwned(CrosswordHelpView.this);
                updateSearch(true, 0);

                updateNotice();
            }
        };
        typeSelector.setListener(typeListener);

        // setOutsideTouchable(false) is applied to the popup.
        typeSelector.setOutsideTouchable(false);
    }

    /**
     * Builds the standalone header row: back button, a stretching title, and the menu image, with
     * the menu popup arrow placed at the bottom.
     */
    public LinearLayoutPanel createHeaderPanel() {
        DeviceInfo deviceInfo = AppHost.instance.getDisplay();
        LinearLayoutPanel headerPanel = new LinearLayoutPanel(this, false);
        headerPanel.setPaddingStart(deviceInfo.dp(3));
        headerPanel.setPaddingEnd(deviceInfo.dp(3));
        headerPanel.setSpacing(deviceInfo.dp(2));
        headerPanel.setBackground(ColorName.BACKGROUND);

        int heightLayoutRow = deviceInfo.getHeaderHeight();
        // The buttons are 6 units shorter than the header row.
        headerPanel.addChild(backButton, heightLayoutRow - 6, 2);
        headerPanel.addChild(titleLabel, 100, 1);
        headerPanel.addChild(getMenuImage(), heightLayoutRow - 6, 2);
        getMenuPanel().setArrowSide(Placement.BOTTOM);

        return headerPanel;
    }

    @Override
    public void onWordsChanged(String[] words) {
        setWordList(words);
    }

    @Override
    public void onShow() {
        answerField.setVisible(false);
        ScreenHolder.instance.refreshIfOwned(this);
    }

    /**
     * Height value for the info bar: 40 on a large tablet, 25 otherwise.
     */
    public int getInfoBarHeight() {
        return AppHost.instance.getDisplay().screenSize == DeviceInfo.ScreenSize.LARGE_TABLET ? 40 : 25;
    }

    @Override
    public boolean onKeyPressed(SoftKey key) {
        // BACK returns to the view set as parentView. Other keys go to the base class.
        if (key == SoftKey.BACK) {
            ScreenHolder.instance.setMainView(parentView);
            return true;
        }
        return super.onKeyPressed(key);
    }

    /**
     * Reads both inputs, cleans them, works out the word lengths and then shows a prompt or the
     * loading text, or starts a search from offset. With autoClear false no search runs.
     */
    public void updateSearch(boolean autoClear, int offset) {
        // A search triggered while the cleaned answer is being written back is ignored.
        if (updatingAnswer2)
            return;

        // Only CODEWORD, CRYPTIC and CLUE use a hint. For the other types hintText is empty.
        boolean checkHint = puzzleType == PuzzleType.CODEWORD || puzzleType == PuzzleType.CRYPTIC || puzzleType == PuzzleType.CLUE;

        answerText = answerInput.getText();

        String hintsIn;
        if (checkHint)
            hintsIn = LanguageManager.getInstance().getCurrentSpec().normalize(hintInput.getText());
        else
            hintsIn = "";
        hintText = hintsIn;
        // Trims the hint and collapses runs of spaces. " a   b " trims to "a   b", one pass gives
        // "a  b", and the next gives "a b", so the loop is needed.
        if (hintText.contains(" ")) {
            hintText = hintText.trim();
            while (hintText.contains("  "))
                hintText = hintText.replace("  ", " ");
        }

        // Remove all clues
        clues.clear();
        // Count and footer are reset with the list, so no old rows are counted while the new
        // search runs.
        clueCount = 0;
        hasMoreClues = false;

        // A space in the answer stands for an unknown letter, so "C T" becomes "C?T".
        String answerIn = answerText.replace(' ', '?');

        String normalizedPattern = LanguageManager.getInstance().getCurrentSpec().normalize(answerIn);

        // A codeword pattern cannot use dashes. The user is told, and they are removed, for
        // example "AB-C" becomes "ABC".
        if (answerText.contains("-") && puzzleType == PuzzleType.CODEWORD) {
            showMessage(HelpStrings.CODEWORD_DASH);
            answerIn = answerIn.replaceAll("\\-", "");
            normalizedPattern = normalizedPattern.replaceAll("\\-", "");
        }

        // When cleaning changed the text, the cleaned answer is written back later through the
        // sound manager's post. updatingAnswer2 keeps that write from searching again.
        if (!answerIn.equals(answerText)) {
            final String newAnswer = answerIn;

            AppHost.instance.getSoundManager().post(new Runnable() {
                @Override
                public void run() {
                    // Remember cursor position
                    int cursorPos = answerInput.getCursorPos();
                    updatingAnswer2 = true;
                    answerInput.setText(newAnswer);
                    updatingAnswer2 = false;

                    // The cursor stays where it was but not past the end, for example position 5
                    // in a 4-letter answer becomes 4.
                    if (cursorPos > newAnswer.length())
                        cursorPos = newAnswer.length();
                    answerInput.setCursorPos(cursorPos);
                }
            });
        }

        // Split the pattern at dashes into the lengths of its words
        if (normalizedPattern.contains("-")) {
            // Counts the words as dashes plus one. "AB--C" has two dashes, so three words.
            int totalWordCount = 1;
            int pos = 0;
            while (true) {
                pos = normalizedPattern.indexOf("-", pos);
                if (pos == -1)
                    break;

                totalWordCount++;
                pos++;
            }

            // Each length is the distance to the next dash, or to the end for the last word.
            // "AB--C" gives 2, 0 and 1.
            gridLengths = new int[totalWordCount];
            pos = 0;
            for (int i = 0; i < totalWordCount; i++) {
                int nextPos = i < totalWordCount - 1 ? normalizedPattern.indexOf("-", pos) : normalizedPattern.length();
                gridLengths[i] = nextPos - pos;
                // An empty word, from a double, leading or trailing dash, stops the search from
                // being started.
                if (gridLengths[i] == 0)
                    autoClear = false;
                pos = nextPos + 1;
            }
        } else {
            // Without dashes the whole pattern is one word. "C?T" gives a length of 3.
            gridLengths = new int[1];
            gridLengths[0] = normalizedPattern.length();
        }

        // Inform user that he needs to fill in the answer
        if ((puzzleType != PuzzleType.CLUE && answerText.length() < 1) || (puzzleType == PuzzleType.CLUE && hintText.length() < 1)) {
            this.visibleClueCount = 0;

            switch (puzzleType) {
                case ANAGRAM:
                    this.statusLabel.setTextResId(HelpStrings.PROMPT_ANAGRAM);
                    break;

                case CODEWORD:
                    this.statusLabel.setTextResId(HelpStrings.PROMPT_CODEWORD);
                    break;

                case CROSSWORD:
                    this.statusLabel.setTextResId(HelpStrings.PROMPT_CROSSWORD);
                    break;
                case CLUE:
                    this.statusLabel.setTextResId(HelpStrings.PROMPT_CLUE);
                    break;
                case CRYPTIC:
                    this.statusLabel.setTextResId(HelpStrings.PROMPT_CRYPTIC);
                    break;
            }

            if (!statusLabel.isVisible()) {
                statusLabel.setVisible(true);
                clueListView.setVisible(false);

                ScreenHolder.instance.refreshIfOwned(this);
            } else
                ScreenHolder.instance.finishFrame();

            return;
        } else if (!loaded2) {
            statusLabel.setTextResId(HelpStrings.LOADING);

            if (!statusLabel.isVisible()) {
                statusLabel.setVisible(true);
                clueListView.setVisible(false);

                ScreenHolder.instance.refreshIfOwned(this);

            }
            return;
        }

        if (autoClear) {
            // The normalized pattern becomes answerText, so loadMore later repeats exactly what
            // was searched.
            answerText = normalizedPattern;
            puzzle.search(SolverConfig.dictionary, LanguageManager.currentLangCode(), offset, answerText, hintText, minClues, helpState.getLimit(), helpState.getFilter());
        } else
            ScreenHolder.instance.dispatchTouchTarget(this);
    }

    /**
     * Builds the whole view for a session. It must run once before onStart and the search methods.
     */
    public void setup(SolverSession puzzle, PuzzleHost delegate, int methodCall) {
        // The base view is set up first. The final flag is true only when SolverConfig.loadMode is
        // 1.
        super.setupView(puzzle, delegate, methodCall, SolverConfig.loadMode == 1);

        DeviceInfo deviceInfo = AppHost.instance.getDisplay();

        // The context loads synchronously only when loadMode is 1 and it is not yet initialized.
        // Otherwise it loads asynchronously.
        if (SolverConfig.loadMode != 1 || context.isInitialized())
            context.loadAsync();
        else {
            context.loadSync();
        }

        // Without a current language spec, "en" is set as the language code.
        Alphabet language = LanguageManager.getInstance().getCurrentSpec();
        if (language == null) {
            languageCode = "en";
            LanguageManager.getInstance().setLangCode(languageCode);
        } else
            languageCode = language.getLangCode();

        this.puzzle = puzzle;

        // helpState supplies the starting type, so it must exist before puzzleType is read.
        helpState = new HelpState();
        puzzleType = helpState.getType();

        cluePanel.setHost(puzzle);
        // cluePanel is registered as a listener of the session.
        puzzle.addListener(cluePanel);

        // A host given to the constructor selects the embedded pick mode.
        mode = hostView != null ? LaunchMode.SHOW_MATCHES : LaunchMode.DIRECT;

        // Fresh list, later replaced by onWordsLoaded.
        clues = new ArrayList();

        setupLetterChoices();

        // Letters must be built before the keyboard is given them.
        answerField = new AnswerField(this);
        answerField.setLetters(letterChoices);
        answerField.setBackground(ColorName.KEYBOARD);

        // The answer keyboard starts hidden. onHide shows it and onShow hides it again.
        answerField.setVisible(false);
        // The initial order is applied only when it is not "AtoZ". onStart keeps it current later.
        wordOrder = context.getKeyboardType();
        reverseOrder = context.isUppercase();
        if (!wordOrder.equals("AtoZ"))
            answerField.setOrder(Alphabets.forOrder(wordOrder));

        // Both text fields share this router, and the keyboard types into its target.
        keyboard = new InputRouter(this);
        answerField.setRouter(keyboard);

        answerInput = new TextField(this, keyboard);
        // The answer accepts up to 300 characters and the hint up to 500.
        answerInput.setMaxLength(300);
        answerInput.setVisible(true);
        answerInput.setPlaceholder(AppHost.instance.getString(HelpStrings.HINT_ANSWER));
        // A text change searches at once, while a picked suggestion (newItemSelected true) passes
        // autoClear false and starts no search.
        answerInput.setTextSink(new SelectionListener() {
            @Override
            public void onSelected(String text, boolean newItemSelected) {
                updateSearch(!newItemSelected, 0);
            }
        });

        hintInput = new TextField(this, keyboard);
        hintInput.setVisible(false);
        hintInput.setMaxLength(500);
        hintInput.setTextSink(new SelectionListener() {
            @Override
            public void onSelected(String text, boolean newItemSelected) {
                updateSearch(!newItemSelected, 0);
            }
        });

        // Its check changes come to onCheckChanged of this view, which sets the ordered filter.
        orderToggle = new ImageToggle(this, "crosswordhelp/ordered.png", "crosswordhelp/unordered.png", this);
        orderToggle.setVisible(false);

        // Input row with answer, order toggle and hint side by side. The answer and hint share the
        // stretch.
        inputLayout = new LinearLayoutPanel(this, false);
        inputLayout.setBackground(ColorName.BACKGROUND);

        inputLayout.addChild(answerInput, 50, 1);
        inputLayout.addChild(orderToggle, 20, 2);
        inputLayout.addChild(hintInput, 50, 1);
        inputLayout.setSpacing(margin / 2);

        headerView = new InfoBar(this);

        progressBar = new TextLabel2(this);
        progressBar.setVisible(false);
        progressBar.setHyphenation(true);

        // The across, hidden, solved and check toggles each store their flag in helpState, refresh
        // the notice and search again from offset 0.
        acrossToggle = new ToggleButton(topBar, StringIds.ACROSS, new CheckListener() {
            @Override
            public void onCheckChanged(CheckableControl source, boolean value) {
                helpState.setAcross(value);
                updateNotice();
                updateSearch(true, 0);
            }
        });

        hiddenToggle = new ToggleButton(topBar, CommonStrings.HIDDEN, new CheckListener() {
            @Override
            public void onCheckChanged(CheckableControl source, boolean value) {
                helpState.setHidden(value);
                updateNotice();
                updateSearch(true, 0);
            }
        });

        solvedToggle = new ToggleButton(topBar, CommonStrings.SOLVED, new CheckListener() {
            @Override
            public void onCheckChanged(CheckableControl source, boolean value) {
                helpState.setSolved(value);
                updateNotice();
                updateSearch(true, 0);
            }
        });

        checkToggle = new ToggleButton(topBar, StringIds.CHECK, new CheckListener() {
            @Override
            public void onCheckChanged(CheckableControl source, boolean value) {
                helpState.setCheck(value);
                updateNotice();
                updateSearch(true, 0);
            }
        });

        // The hints toggle only stores its flag and searches again. The notice is not refreshed.
        hintToggle = new ToggleButton(topBar, HelpStrings.HINTS, new CheckListener() {
            @Override
            public void onCheckChanged(CheckableControl source, boolean value) {
                helpState.setHints(value);
                updateSearch(true, 0);
            }
        });

        // The lock toggle does not keep a tap. It sets its check back and opens the filter screen
        // instead, when a word source and filter screen exist.
        lockToggle = new ToggleButton(lockToggle, StringIds.LOCK, new CheckListener() {
            @Override
            public void onCheckChanged(CheckableControl source, boolean value) {
                lockToggle.setChecked(!value);

                if (wordSet != null)
                    if (filterPanel != null) {
                        ScreenHolder.instance.setMainView(filterPanel);
                    }
            }
        });
        // Checked while the filter is unlocked.
        lockToggle.setChecked(!helpState.getFilter().isLocked());

        // An embedded view shows only the four filter toggles. A tablet also gets hints and lock,
        // and other devices get hints only.
        TextLabel[] toggles;
        if (this.mode == LaunchMode.SHOW_MATCHES)
            toggles = new TextLabel[]{acrossToggle, hiddenToggle, solvedToggle, checkToggle};
        else if (deviceInfo.isTablet())
            toggles = new TextLabel[]{acrossToggle, hiddenToggle, solvedToggle, checkToggle, hintToggle, lockToggle};
        else
            toggles = new TextLabel[]{acrossToggle, hiddenToggle, solvedToggle, checkToggle, hintToggle};

        topBar = new ButtonRow(this, toggles);
        topBar.setBackground(ColorName.BACKGROUND);
        topBar.setStacked(false);

        // Tapping the title opens the type selector popup in the centre.
        titleLabel = new TextLabel(this, "", new ClickListener() {
            @Override
            public void onClick(InteractiveWidget source) {
                ScreenHolder.instance.showCenteredPopup(typeSelector);
            }
        });

        // Hidden at first. The status line shows the prompt until results arrive.
        clueListView = new ClueListView(this);
        clueListView.setVisible(false);

        lastTextSize = context.getWordFontSize();

        // An embedded view puts the host component and the notice bar in both panes. A standalone
        // one builds its own header in the primary pane.
        if (hostView != null) {
            primaryPane.addChild(hostView, deviceInfo.getHeaderHeight(), 2);
            secondaryPane.addChild(hostView, deviceInfo.getHeaderHeight(), 2);
            // Notice bar height value: 45 on a large tablet, 30 otherwise.
            primaryPane.addChild(noticeBar, deviceInfo.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET ? 45 : 30, 2);
            secondaryPane.addChild(noticeBar, deviceInfo.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET ? 45 : 30, 2);
        } else
            primaryPane.addChild(createHeaderPanel(), deviceInfo.getHeaderHeight(), 2);

        // Primary pane, in order: input row, toggle bar, progress notice, info bar, status line,
        // list, keyboard.
        primaryPane.addChild(inputLayout, lastTextSize * 2, 2);
        primaryPane.addChild(topBar, 45, 2);
        primaryPane.addChild(progressBar, 25, 2);
        primaryPane.addChild(headerView, getInfoBarHeight(), 2);
        // Status line and list take the same stretch value, and updateSearch and onWordsLoaded
        // keep only one of them visible.
        primaryPane.addChild(statusLabel, 100, 1);
        primaryPane.addChild(clueListView, 100, 1);

        lastFilterWidth = context.getKeyboardSize();
        // Stored so that onStart can detect a later keyboard size change.
        primaryPane.addChild(answerField, getKeyboardHeight(), 1);

        // The side bar of the wide layout lists the buttons vertically, with the title first
        // outside SHOW_MATCHES.
        bottomBar = new ButtonRow(this, this.mode == LaunchMode.SHOW_MATCHES ? new TextLabel[]{acrossToggle, hiddenToggle, solvedToggle, checkToggle}
                : deviceInfo.isTablet() ? new TextLabel[]{titleLabel, acrossToggle, hiddenToggle, solvedToggle, checkToggle, hintToggle, lockToggle}
                : new TextLabel[]{titleLabel, acrossToggle, hiddenToggle, solvedToggle, checkToggle, hintToggle});
        bottomBar.setVertical(true);
        bottomBar.setBackground(ColorName.BACKGROUND);

        bottomLayout = new LinearLayoutPanel(this, true);
        bottomLayout.setBackground(ColorName.BACKGROUND);

        infoRow = new LinearLayoutPanel(this, false);
        // Back and menu buttons sit between three equal spacer panels, only in DIRECT mode.
        if (this.mode != LaunchMode.SHOW_MATCHES) {
            int w = deviceInfo.getButtonHeight();

            infoRow.setBackground(ColorName.BACKGROUND);
            infoRow.addChild(new ColoredPanel(this), 33, 1);
            infoRow.addChild(backButton, w, 2);
            infoRow.addChild(new ColoredPanel(this), 33, 1);
            infoRow.addChild(getMenuImage(), w, 2);
            infoRow.addChild(new ColoredPanel(this), 33, 1);
            bottomLayout.addChild(infoRow, w, 2);
        }

        bottomLayout.addChild(bottomBar, 100, 1);

        // Wide content column: the same pieces as the primary pane without the toggle bar, which
        // moves to bottomBar.
        wideLayout = new LinearLayoutPanel(this, true);
        wideLayout.addChild(inputLayout, lastTextSize * 2, 2);
        wideLayout.addChild(progressBar, 25, 2);
        wideLayout.addChild(headerView, getInfoBarHeight(), 2);
        wideLayout.addChild(clueListView, 100, 1);
        wideLayout.addChild(statusLabel, 100, 1);
        wideLayout.addChild(answerField, getKeyboardHeight(), 1);

        // Secondary pane row: the content stretches, with thin spacers around the side column.
        LinearLayoutPanel mainPanel = new LinearLayoutPanel(this, false);
        mainPanel.setBackground(ColorName.BACKGROUND);

        mainPanel.addChild(wideLayout, 100, 1);
        mainPanel.addChild(new ColoredPanel(this), 3, 2);
        mainPanel.addChild(bottomLayout, -5, 2);
        mainPanel.addChild(new ColoredPanel(this), 3, 2);

        secondaryPane.addChild(mainPanel, 100, 1);

        attachPanes();

        // Toggles start from the stored helpState flags.
        acrossToggle.setChecked(helpState.isAcross());
        hiddenToggle.setChecked(helpState.isHidden());
        solvedToggle.setChecked(helpState.isSolved());
        checkToggle.setChecked(helpState.isCheck());
        hintToggle.setChecked(helpState.isHints());

        // In pick mode the pattern comes from showMatches and the user cannot edit it.
        if (this.mode == LaunchMode.SHOW_MATCHES) {
            answerInput.setInputEnabled(false);
            hintInput.setInputEnabled(false);
        }

        // The type selector opens from titleLabel.
        // updatePuzzleType calls typeSelector.setSelected, so it must come after this call.
        createTypeSelector();
        updatePuzzleType();

        // The clue screen builds its layout last, after this view's panes are attached.
        cluePanel.buildLayout2();
    }

    /**
     * Bar that shows the pattern's word lengths and the result count on one line, in a font sized
     * to fit the bar.
     */
    private class InfoBar extends Component {

        /**
         * rowY is the font size. labelX and countX are the start positions of the length and count
         * texts.
         */
        int rowY;
        int countX;
        int labelX;

        public InfoBar(Component parent) {
            super(parent);
            setBackground(ColorName.PANEL);
        }

        /**
         * Draws "length" followed by the word lengths and "count" followed by the count, both
         * left-aligned on the bar's middle line.
         */
        @Override
        public void draw(Renderer r) {
            super.draw(r);

            paint.setFontSize(rowY);
            paint.setColor(ColorName.TEXT);
            // The labels start at labelX and countX; the shared paint is centred for the list rows.
            paint.setHorizontalAlign(Placement.LEFT);

            String text;
            StringBuffer lengthText = new StringBuffer();
            // Lengths are joined with '/', for example {5, 3} gives "5/3". Before any search "0"
            // is shown.
            if (gridLengths != null) {
                for (int i = 0; i < gridLengths.length; i++) {
                    if (i != 0)
                        lengthText.append('/');

                    lengthText.append(gridLengths[i]);
                }
                text = lengthText.toString();
            } else
                text = "0";

            r.drawText(AppHost.instance.getString(HelpStrings.LABEL_LENGTH) + text, labelX, top + height / 2, paint);

            // The "+" tells the user more results can be loaded, for example "12+".
            r.drawText(AppHost.instance.getString(HelpStrings.LABEL_COUNT) + visibleClueCount + (hasMoreClues ? "+" : ""), countX, top + height / 2, paint);
            // The shared paint is set back to the size and alignment the list rows expect.
            paint.setFontSize(halfRowHeight);
            paint.setHorizontalAlign(Placement.CENTER);
        }

        /**
         * Fits the font to the bar using the widest expected texts, so the count position stays
         * fixed as values change.
         */
        @Override
        public void onSizeChanged(int w, int h) {
            super.onSizeChanged(w, h);

            // Starts at 90% of the height, for example a height of 25 gives 22.
            rowY = (int) (h * (0.9));
            labelX = margin;

            // Sample texts with five two-digit lengths and "999+" act as the widest case to fit.
            String ansLengthLabel = AppHost.instance.getString(HelpStrings.LABEL_LENGTH) + "10/10/10/10/10 ";
            String countLabel = AppHost.instance.getString(HelpStrings.LABEL_COUNT) + "999+";

            String fullLabel = ansLengthLabel + countLabel;
            paint.setFontSize(rowY);

            // If both samples do not fit from labelX to the right edge, the font is shrunk until
            // they do.
            if (paint.getTextWidth(fullLabel) > w - labelX) {
                rowY = TextFit.fitFontSize(fullLabel, w - labelX, rowY - 1, paint);
            }

            // Never larger than the list row font, for example 22 is capped to 20.
            rowY = Math.min(rowY, halfRowHeight);

            paint.setFontSize(rowY);

            // The count starts after the widest length sample, so a longer pattern does not run
            // into it.
            countX = labelX + paint.getTextWidth(ansLengthLabel);
        }

    }

    /**
     * Scrolling list of results, one or two per row, with a "more" footer row while hasMoreClues
     * is set.
     */
    private class ClueListView extends ListScrollView {

        /**
         * Column layout values computed in onSizeChanged: maximum widths of the word and
         * description, their x positions, the label's y offset within a row, and whether the
         * widest answer fits its column.
         */
        private int clueMaxWidth;
        private int answerMaxWidth;
        private int answerX;
        private int clueX;
        private int textY;
        private boolean fitsAnswer;
        /**
         * Separate paint for the row background, so the shared paint keeps its text settings.
         */
        private final Canvas2 rowPaint = AppHost.instance.createPaint();

        public ClueListView(Component parent) {
            super(parent);
        }

        /**
         * Draws one result: the word at the left, its description at answerX, and an action label
         * at clueX. offset is 0 for the left column and half the width for the right one.
         */
        private void drawClue(Renderer r, int pos, int y, int offset) {
            WordItem info = (WordItem) clues.get(pos);

            String text = info.getWord();
            int textWidth = paint.getTextWidth(text);
            paint.setColor(ColorName.TEXT);
            // A word wider than its column is drawn at a fitted smaller size, and the font is then
            // set back to halfRowHeight.
            if (textWidth <= clueMaxWidth)
                r.drawText(text, offset + margin, y + rowHeight / 2, paint);
            else {
                TextFit.fitFontSize(text, clueMaxWidth, halfRowHeight, paint);
                r.drawText(text, offset + margin, y + rowHeight / 2, paint);
                paint.setFontSize(halfRowHeight);
            }

            // The description is shown with its first letter in upper case for the current
            // language.
            String title = info.getDescription();
            title = LanguageManager.getInstance().getCurrentSpec().toUpper(title.charAt(0)) + title.substring(1);

            paint.setColor(ColorName.secondaryText);
            // When the widest answer fits its column no measuring is needed. Otherwise only
            // descriptions wider than the column are shrunk.
            if (!fitsAnswer) {
                int titleWidth = paint.getTextWidth(title);
                if (titleWidth > answerMaxWidth) {
                    TextFit.fitFontSize(title, answerMaxWidth, halfRowHeight, paint);
                    r.drawText(title, answerX + offset, y + rowHeight / 2, paint);
                    paint.setFontSize(halfRowHeight);
                } else
                    r.drawText(title, answerX + offset, y + rowHeight / 2, paint);
            } else
                r.drawText(title, answerX + offset, y + rowHeight / 2, paint);

            // The label reads SEARCH for a word with a definition in DIRECT mode, and DETAILS
            // otherwise.
            clueLabel.setStringId(info.hasDefinition() && mode == LaunchMode.DIRECT ? CommonStrings.SEARCH : StringIds.DETAILS);
            clueLabel.setPosition(offset + clueX, y + textY);
            clueLabel.draw(r);
        }

        /**
         * Decides whether two results share a row. Fewer than two results always use one column,
         * Two always uses two, and any mode other than Smart or Two uses one.
         */
        private boolean useTwoColumns() {
            if (clues.size() < 2)
                return false;

            // Smart tests the longest word, or the first result for types other than CLUE, against
            // half the width.
            if (sortMode == ColumnsMode.Smart) {
                WordItem biggestClueInfo = (WordItem) clues.get(0);
                if (puzzleType == PuzzleType.CLUE) {
                    // Get biggest item
                    for (WordItem info : (ArrayList<WordItem>) clues)
                        if (info.getWord().length() > biggestClueInfo.getWord().length())
                            biggestClueInfo = info;
                }

                // The answer column is the widest answer, but at most 14% of the full width.
                int maxWidth = maxTextWidth;
                maxWidth = Math.min(maxWidth, (int) (width * 0.14));
                // Space for the word in a half-width column: half width minus answer column, label
                // width and four margins.
                int fontsize = TextFit.fitFontSize(biggestClueInfo.getWord(), width / 2 - maxWidth - clueLabel.getWidth() - margin * 4, halfRowHeight, paint);
                paint.setFontSize(halfRowHeight);
                // Two columns only if the word keeps at least 90% of the row font, for example 18
                // or more when halfRowHeight is 20.
                return fontsize >= (int) (halfRowHeight * 0.9);

            } else if (sortMode == ColumnsMode.Two)
                return true;

            return false;
        }

        /**
         * Rows needed for the results, plus the footer. For example, 7 results in two columns with
         * more available give 4 + 1 = 5.
         */
        @Override
        protected int getItemCount() {
            if (twoColumns)
                return (int) Math.ceil((double) clueCount / 2) + (hasMoreClues ? 1 : 0);

            return clueCount + (hasMoreClues ? 1 : 0);
        }

        /**
         * Fills the row background, then draws the result or results of that row, or the footer on
         * the last row when more results exist.
         */
        @Override
        protected void drawItem(Renderer r, int pos, int y) {
            rowPaint.setColor(getBackgroundColor());
            r.drawRect(left, y, width, height, rowPaint);

            if (pos < getItemCount() - (hasMoreClues ? 1 : 0)) {
                // Row pos shows results pos*2 and pos*2+1, for example row 3 shows 6 and 7, with a
                // 2-unit divider drawn at the middle.
                if (twoColumns) {
                    drawClue(r, pos * 2, y, 0);
                    int offset = width / 2;
                    int space = AppHost.instance.getDisplay().dp(2);
                    r.drawRect(offset - space / 2, y, space, getItemSize(), paint);
                    // An odd count leaves the right half of the last row empty.
                    if ((pos * 2 + 1) < clueCount)
                        drawClue(r, pos * 2 + 1, y, offset);
                } else
                    drawClue(r, pos, y, 0);
            } else {
                footerLabel.setPosition(left + AppHost.instance.getDisplay().dp(10), y + textY);
                footerLabel.draw(r);
            }
        }

        /**
         * Handles a tap on a row. The action label is positioned at textY without the row's y, so
         * touchY is taken as measured within the row.
         */
        @Override
        public void placeItem(int row, int touchX, int touchY) {
            System.out.println("CrosswordHelpView processClick: Row " + row + "  x: " + touchX + " y: " + touchY);

            int rowCount = getItemCount();
            int w = width / 2;
            // Rows before the footer hold results. In two columns the loop checks the left result
            // and then the right one.
            if (row < rowCount - (hasMoreClues ? 1 : 0)) {
                for (int i = 0; i < (twoColumns ? 2 : 1); i++) {
                    int index;
                    if (twoColumns)
                        index = row * 2 + i;
                    else
                        index = row;
                    // The right half of the last row may be empty, so a missing index ends the
                    // tap.
                    if (index >= clues.size())
                        return;

                    // The label is placed at its column's position before testing the tap, with
                    // half the width added for the right column.
                    clueLabel.setPosition(clueX + (i == 1 ? w : 0), textY);
                    if (clueLabel.contains(touchX, touchY)) {
                        WordItem info = (WordItem) clues.get(index);
                        // A word with a definition, or with a clue count of -1, opens its
                        // definition, except in pick mode. The item's own language is used when it
                        // has one, and the current language otherwise.
                        if ((info.hasDefinition() || info.getClueCount() == -1) && mode != LaunchMode.SHOW_MATCHES) {
                            CrosswordHelpView.this.getDetailScreen().setParent(CrosswordHelpView.this);
                            String wordType = info.hasLanguage() ? info.getDescription() : null;
                            String languageCode = info.hasLanguage() ? LanguageUtil.languageCodeFor(info.getLanguage()) : LanguageManager.currentLangCode();
                            CrosswordHelpView.this.showDefinition(info.getWord(), info.getWord(), languageCode, wordType);
                            return;
                        } else if (info.getClueCount() > 0) {
                            cluePanel.refresh(info, helpState.getFilter());
                            ScreenHolder.instance.setMainView(cluePanel);
                            return;
                        }
                    } else if (mode == LaunchMode.SHOW_MATCHES && !(twoColumns && i == 0 && touchX > w)) {
                        WordItem info = (WordItem) clues.get(index);
                        parentListener.onWordPicked(info);

                        ScreenHolder.instance.setMainView(parentView);

                        return;
                    }
                }
            } else {
                // The footer is tested at the row-relative position its drawing uses, and a hit
                // loads the next page.
                footerLabel.setPosition(left + AppHost.instance.getDisplay().dp(10), textY);
                if (footerLabel.contains(touchX, touchY)) {
                    loadMore();
                }
            }
        }

        /**
         * Each row is one rowHeight tall.
         */
        @Override
        public int getItemSize() {
            return rowHeight;
        }

        /**
         * Recomputes the column geometry for a new size. hw is the width of one column.
         */
        @Override
        public void onSizeChanged(int w, int h) {
            super.onSizeChanged(w, h);

            twoColumns = useTwoColumns();

            int hw = w;
            if (twoColumns)
                hw /= 2;

            int size = getItemSize();
            paint.setFontSize(halfRowHeight);
            // The label width is the widest of the DETAILS, DEFINE and SEARCH strings, so the label
            // does not shift between rows.
            int sw = Math.max(paint.getTextWidth(AppHost.instance.getString(StringIds.DETAILS)), paint.getTextWidth(AppHost.instance.getString(StringIds.DEFINE)));
            sw = Math.max(sw, paint.getTextWidth(AppHost.instance.getString(CommonStrings.SEARCH)));
            // The label is as wide as its widest text and 3/4 of a row high. textY centres it
            // within the row.
            clueLabel.onSizeChanged(sw, size * 3 / 4);
            textY = (size - clueLabel.getHeight()) / 2;

            // The label sits against the right edge of its column. For example, with hw 400, label
            // width 60 and margin 8, clueX is 332.
            clueX = hw - sw - margin;

            // The answer column is at most 28% of the column. With the widest answer at 150 and hw
            // 400 this gives min(150, 112) = 112.
            answerMaxWidth = Math.min(maxTextWidth, (int) (hw * 0.28));

            // In that example the widest answer does not fit, so fitsAnswer is false and drawClue
            // measures each description.
            fitsAnswer = maxTextWidth <= answerMaxWidth;
            // Answers end just left of the label. With a label width of 60 this gives 400 - 112 -
            // 60 - 16 = 212.
            answerX = hw - answerMaxWidth - clueLabel.getWidth() - margin * 2;
            clueMaxWidth = hw - answerMaxWidth - sw - margin * 4;

            footerLabel.onSizeChanged(w - margin * 2, size * 3 / 4);
            // The scroll length counts one margin per item on top of the row size. The offset is
            // then clamped and the range updated for the new length.
            contentLength = (size + margin) * getItemCount();
            clampOffset();
            updateRange();
        }

    }

}
