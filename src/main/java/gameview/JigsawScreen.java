/*
 * Drives the jigsaw game screen on top of BaseGameView. initLayout builds the piece view, board
 * view, help overlay and bottom bar, and setGame attaches a JigsawPuzzle to all of them. refresh
 * relabels the three size buttons and enables the extra-menu buttons from the puzzle's state;
 * those labels come back through handleMenuAction, which maps each one to a game action before the
 * base class handles it. refreshState applies settings changes once per raised initialized flag,
 * and checkAchievement scores achievements from the puzzle's level, reps value and piece size.
 * initLayout must run before setGame, refresh or the tutorial, because they use the views it
 * creates.
 */
package gameview;

import app.advert.AppHost;
import app.advert.StringIds;
import app.book.Achievement;
import app.book.ContentItem;
import app.book.HighScoreTable;
import app.book.ItemProgress;
import app.book.RankedEntry;
import app.book.Refreshable;
import app.book.ScoreTable;
import app.consent.ConsentUiController;
import app.crossword.grid.AbstractPuzzleGame;
import app.crossword.grid.PuzzleType;
import app.hangman.ui.TextLabel;
import app.lang.LanguageManager;
import app.puzzle.ui.BaseGameView;
import app.puzzle.ui.HelpOverlay;
import app.puzzle.ui.PuzzleListener2;
import app.puzzle.ui.ViewState;
import app.ui.LinearLayoutPanel;
import codes.StatusCodes;
import app.settings.ActiveBonus;
import app.settings.Text;
import jigsaw.JigsawGame;
import jigsaw.JigsawPuzzle;
import jigsaw.JigsawSettings;
import app.settings.Settings;
import app.puzzle.res.PuzzleStrings;
import app.screen.ScreenHolder;

import java.util.ArrayList;

public class JigsawScreen extends BaseGameView implements Refreshable {

    /**
     * Piece view, created in initLayout with the board view as its listener; null before that.
     */
    private CrosswordView jigsawInfo;
    private BoardView jigsawSettings;
    /**
     * Panel in the secondary pane that also holds the help overlay.
     */
    private LinearLayoutPanel scrollPanel;
    /**
     * Found by label id in initLayout and enabled or disabled in refresh.
     */
    private TextLabel trashButton, answerButton, sweepButton, definitionButton;
    /**
     * The puzzle passed to setGame; it stays null until then, which refresh and handleMenuAction
     * check for.
     */
    private JigsawPuzzle currentJigsaw;

    public JigsawScreen(JigsawSettings settings) {
        super("Jigsaw", settings, true);
    }

    @Override
    protected boolean checkAchievement(Achievement entry, ItemProgress progress) {
        String bonusId = entry.id;
        int level = progress.getLevel();

        // The number is read from the id after its first two characters. An id of two characters,
        // or one with a non-digit tail, throws instead of returning false.
        int bonusNum = Integer.parseInt(bonusId.substring(2));
        // These casts run for every achievement, even number 1, so progress must be a JigsawPuzzle
        // whose settings are a JigsawGame.
        int piecesPerEdge = ((JigsawGame) ((JigsawPuzzle) progress).getSettings()).getPieceSize();

        // Numbers 1 to 8 set points to exactly 10000, while 9 to 16 add to what the entry already
        // holds. Each branch returns as soon as its condition holds; otherwise control falls
        // through to return false.
        if (bonusNum == 1)
        {
            entry.points = 10000;
            return true;
        }

        // Numbers 2 to 4 pair two levels with a reps ceiling: levels 1–2 up to 120, levels 3–4 up
        // to 300, levels 5–6 up to 720. For example, number 3 at level 4 with 250 reps sets 10000
        // and returns true, but with 301 reps it returns false.
        if (bonusNum == 2) {
            if (level == 1 || level == 2) {
                if (progress.getRepsValue() <= 120)
                {
                    entry.points = 10000;
                    return true;
                }
            }
        }

        if (bonusNum == 3) {
            if (level == 3 || level == 4) {
                if (progress.getRepsValue() <= 300)
                {
                    entry.points = 10000;
                    return true;
                }
            }
        }

        if (bonusNum == 4) {
            if (level == 5 || level == 6) {
                if (progress.getRepsValue() <= 720)
                {
                    entry.points = 10000;
                    return true;
                }
            }
        }

        // Numbers 5 to 8 need level 3 or more and a piece size of 1, 2, 3 or 4 respectively.
        if (bonusNum == 5) {
            if (level >= 3 && piecesPerEdge == 1) {
                entry.points = 10000;
                return true;
            }
        }

        if (bonusNum == 6) {
            if (level >= 3 && piecesPerEdge == 2) {
                entry.points = 10000;
                return true;
            }
        }

        if (bonusNum == 7) {
            if (level >= 3 && piecesPerEdge == 3) {
                entry.points = 10000;
                return true;
            }
        }

        if (bonusNum == 8) {
            if (level >= 3 && piecesPerEdge == 4) {
                entry.points = 10000;
                return true;
            }
        }

        // Number 9 uses the 300 ceiling at any level from 3 up, unlike the level pairs of 10 to
        // 13.
        if (bonusNum == 9) {
            if ((level >= 3)) {
                if (progress.getRepsValue() <= 300)
                {
                    entry.points += 1000;
                    return true;
                }
            }
        }

        if (bonusNum == 10) {
            if (level == 1 || level == 2) {
                if (progress.getRepsValue() <= 120) {
                    entry.points += 2000;
                    return true;
                }
            }
        }

        if (bonusNum == 11) {
            if (level == 3 || level == 4) {
                if (progress.getRepsValue() <= 300) {
                    entry.points += 2000;
                    return true;
                }
            }
        }

        if (bonusNum == 12) {
            if (level == 5 || level == 6) {
                if (progress.getRepsValue() <= 720) {
                    entry.points += 2000;
                    return true;
                }
            }
        }

        if (bonusNum == 13)
        {
            if (level == 3 || level == 4) {
                if (progress.getRepsValue() <= 300) {
                    entry.points += 500;
                    return true;
                }
            }

        }

        // Numbers 14 to 16 look at the high-score table for levels 1, 3 and 5. They need at least
        // 10 inserted scores and an average strictly below 120, 300 or 720. For example, 10 scores
        // averaging 119 at level 1 add 10000.
        if (bonusNum == 14)
        {
            if (level == 1) {
                ScoreTable table = HighScoreTable.getInstance().getTable(1);
                int v = table.averageScore();
                if (table.getInsertCount() >= 10 && v < 120) {
                    entry.points += 10000;
                    return true;
                }
            }
        } else if (bonusNum == 15)
        {
            if (level == 3) {
                ScoreTable table = HighScoreTable.getInstance().getTable(3);
                int v = table.averageScore();
                if (table.getInsertCount() >= 10 && v < 300) {
                    entry.points += 10000;
                    return true;
                }
            }
        } else if (bonusNum == 16)
        {
            if (level == 5) {
                ScoreTable table = HighScoreTable.getInstance().getTable(5);
                int v = table.averageScore();
                if (table.getInsertCount() >= 10 && v < 720) {
                    entry.points += 10000;
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void setValidity(boolean passed, Object tag) {
        // currentJigsaw is set in setGame, which must run first.
        currentJigsaw.onWordChecked(passed, tag);
    }


    @Override
    public void collectExtras(ArrayList menu) {
        // Extras come only from the settings object; nothing of the screen's own is added.
        settingsState.collectExtras(menu);
    }

    @Override
    public void addExtraItems(ArrayList labels, ArrayList iconPaths, ArrayList actionListeners) {
        super.addExtraItems(labels, iconPaths, actionListeners);

        // The three lists are parallel: each label, icon and listener is added at the same index,
        // so an entry added to one list must be added to all three in the same order.
        labels.add(Integer.valueOf(StringIds.TRASH_LABEL));
        iconPaths.add("base/trash.png");
        actionListeners.add(new BaseGameView.ResetListener());

        // initLayout looks this up as answerButton.
        labels.add(Integer.valueOf(StringIds.ANSWER_LABEL));
        iconPaths.add("base/eyeball.png");
        actionListeners.add(new BaseGameView.MenuClickListener());

        labels.add(Integer.valueOf(StringIds.DEFINITION_LABEL));
        iconPaths.add("word/definition.png");
        actionListeners.add(new BaseGameView.ShowInfoListener());

        labels.add(Integer.valueOf(PuzzleStrings.SWEEP_LABEL));
        iconPaths.add("game/sweeping.png");
        actionListeners.add(new BaseGameView.QuitListener());
    }

    /** The game has a tutorial: its help screen has a play button, and the hub offers it. */
    @Override
    public boolean isDemoMode() {
        return true;
    }

    @Override
    public ActiveBonus createGameScreen() {
        // The tutorial's constructor reads this screen's board and piece views, so initLayout must
        // already have run.
        return new JigsawTutorialScreen(this);
    }

    @Override
    public ItemProgress createGame(ContentItem filepath) {
        // settingsState must be JigsawSettings, filepath a JigsawGame, and store a PuzzleListener2.
        return new JigsawPuzzle((JigsawSettings) settingsState, (JigsawGame) filepath, (PuzzleListener2) store, this);
    }

    @Override
    public ContentItem newGameOptions() {
        // A new JigsawGame with its default options.
        return new JigsawGame();
    }

    @Override
    public void loadSavedGame(RankedEntry entry) {
        super.loadSavedGame(entry);
        // After the base restore, the board view's lock is set again from the off-grid pieces
        // setting.
        jigsawSettings.setLocked(((JigsawSettings) settingsState).isOffGridPiecesListEnabled());
    }

    @Override
    protected void handleMenuAction(int itemId) {

        // The bottom bar's labels (refresh) name the game's actions: loose pieces validates the
        // selected piece, unplaced pieces checks every loose one, rejects takes the rejected ones
        // off the board, definition shows the highlighted word; Answer fills the board.
        int action = itemId == StringIds.PIECES_LOOSE ? StringIds.VALIDATE_ITEM
                : itemId == PuzzleStrings.UNPLACED_LABEL ? PuzzleStrings.CHECK_ITEM
                : itemId == PuzzleStrings.REJECTS_LABEL ? PuzzleStrings.FINISH_ITEM
                : itemId == StringIds.DEFINITION_LABEL ? StringIds.INFO_ITEM : itemId;
        // Answer passes to super unchanged, but first any popup is closed and the board is filled
        // with the solution.
        if (itemId == StringIds.ANSWER_LABEL && currentJigsaw != null) {
            ScreenHolder.instance.dismissCurrentPopup();
            currentJigsaw.fillSolution();
        }
        super.handleMenuAction(action);

        // For these three ids the board grid is laid out again after the base handling, so the
        // board view shows the result of that action.
        if (itemId == StatusCodes.ARRANGE_LABEL || itemId == PuzzleStrings.REJECTS_LABEL || itemId == StringIds.ANSWER_LABEL) {
            jigsawSettings.layoutGrid();
        }
    }

    @Override
    public String getGameTitle(AbstractPuzzleGame data) {
        // Builds, for example with level 3, a 6x4 puzzle, piece size 2 and 5 start pieces:
        // optional featured prefix, then "<level>:3  6x4  <pieces>:2x2  <size>:5", with the labels
        // taken from string resources.
        JigsawPuzzle game = (JigsawPuzzle) data;
        StringBuilder sb = new StringBuilder();
        if (data.getSettings().isFeatured()) {
            sb.append(AppHost.instance.getString(StringIds.FEATURED_PREFIX));
            sb.append("  ");
        }
        sb.append(AppHost.instance.getString(StringIds.LEVEL_LABEL));
        sb.append(":");
        sb.append(game.getLevel());
        sb.append("  ");
        sb.append(game.getWidth());
        sb.append("x");
        sb.append(game.getHeight());
        sb.append("  ");
        sb.append(Text.tidy(AppHost.instance.getString(StatusCodes.PIECES_LABEL)));
        sb.append(":");
        int size = ((JigsawGame) game.getSettings()).getPieceSize();
        sb.append(size);
        sb.append("x");
        sb.append(size);
        sb.append("  ");
        sb.append(AppHost.instance.getString(StringIds.PIECE_SIZE_LABEL));
        sb.append(":");
        // The value printed after the piece-size label is getStartPieces.
        int stage = ((JigsawGame) game.getSettings()).getStartPieces();
        sb.append(stage);
        return sb.toString();
    }

    @Override
    public PuzzleType getGameType() {
        return PuzzleType.JIGSAW;
    }

    @Override
    public void refreshState() {
        // The base refresh runs after checkActiveApp, and the settings block below runs after
        // both.
        checkActiveApp(21);
        super.refreshState();
        // The initialized flag is cleared straight away, so each raise of the flag applies the
        // settings once. The values pushed here match those set in initLayout; keep both lists in
        // step.
        if (settingsState.isInitialized()) {
            JigsawSettings settings = (JigsawSettings) settingsState;
            settings.setInitialized(false);
            startAutosave();

            final String gameName = settingsState.getSelectedFont();

            jigsawInfo.setHintText(gameName);
            jigsawInfo.setMultiSelect(settings.isSwapOnSecondSelect());
            jigsawInfo.setAutoAdvance(settings.isCheckWordsEnabled());

            jigsawSettings.setLocked(settings.isOffGridPiecesListEnabled());
            jigsawSettings.setMessage(gameName);
            jigsawSettings.setZoomLevel(settings.getWordFontSize());
            jigsawSettings.setBackground(settings.getListBackground());

            // When the off-grid list is off and the tray still holds pieces, they are all
            // auto-placed. refresh then runs whether or not settings were applied.
            if (!settings.isOffGridPiecesListEnabled() && currentJigsaw != null) {
                if (currentJigsaw.getTray().size() > 0) currentJigsaw.autoPlaceAll();
            }

        }

        refresh();
    }

    public boolean isPuzzleEnabled() {
        return true;
    }

    @Override
    public void setGame(ItemProgress data) {

        super.setGame(data);
        // The views and help overlay are created in initLayout, so this throws if it runs first.
        currentJigsaw = (JigsawPuzzle) data;

        jigsawSettings.setBoard(currentJigsaw);

        jigsawInfo.setBoard(currentJigsaw);

        helpOverlay.attachGame(currentJigsaw);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // A square area counts as portrait, for example 800x800 enables horizontal scroll just as
        // 800x1280 does.
        boolean portrait = height >= width;
        jigsawSettings.setHorizontalScroll(portrait);

        // The screen's own layout is updated before the base sees the new size.
        updateLayout();
        super.onSizeChanged(width, height);
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean menu) {
        ((PuzzleListener2) store).updateLanguage(this.app.id, LanguageManager.currentLangCode());
        if (visible) settingsState.refresh();
        super.onVisibilityChanged(visible, menu);
    }

    /**
     * Used by the tutorial; null until initLayout has run.
     */
    public CrosswordView getJigsawInfo() {
        return jigsawInfo;
    }

    public BoardView getJigsawSettings() {
        return jigsawSettings;
    }

    public void initLayout(final PuzzleListener2 host, ViewState mode) {
        // The saved view is restored first, because the buttons looked up below are found by their
        // label ids.
        super.restoreSavedView(host, mode, StatusCodes.VIEW_TITLE);
        JigsawSettings settings = (JigsawSettings) settingsState;

        trashButton = findButton(StringIds.TRASH_LABEL);
        answerButton = findButton(StringIds.ANSWER_LABEL);
        sweepButton = findButton(PuzzleStrings.SWEEP_LABEL);
        definitionButton = findButton(StringIds.DEFINITION_LABEL);
        String gameName = settingsState.getSelectedFont();

        // Size buttons are created before the panes on tablets and after the help overlay
        // otherwise, which changes their place among the children.
        if (Settings.isTablet) initSizeButtons(StatusCodes.ARRANGE_LABEL);

        scrollPanel = new LinearLayoutPanel(this, false);
        secondaryPane.addChild(scrollPanel, 100, 1);

        primaryPane.addChild(bottomBar, getLayoutHeight(), 2);

        jigsawInfo = new CrosswordView(this);
        jigsawInfo.setHintText(gameName);
        jigsawInfo.setMultiSelect(settings.isSwapOnSecondSelect());
        jigsawInfo.setAutoAdvance(settings.isCheckWordsEnabled());

        jigsawSettings = new BoardView(this);
        jigsawSettings.setMessage(gameName);
        jigsawSettings.setZoomLevel(settings.getWordFontSize());
        jigsawSettings.setBackground(settings.getListBackground());
        jigsawSettings.setLocked(settings.isOffGridPiecesListEnabled());
        // The board view listens to the piece view, which links the two for the rest of the
        // screen's life.
        jigsawInfo.setListener(jigsawSettings);

        statusBar = createMenus(settings.getDifficultyLabels(), true, false);
        // The overlay wraps both views, the status bar and the bottom bar, and is added to the
        // primary pane and the scroll panel alike.
        helpOverlay = new HelpOverlay(this, jigsawInfo, statusBar, jigsawSettings, bottomBar);
        helpOverlay.setListOnRight(false);
        helpOverlay.setFloating(true);
        helpOverlay.setActive(active);
        helpOverlay.setScale(0.7);
        primaryPane.addChild(helpOverlay, 100, 1);
        scrollPanel.addChild(helpOverlay, 100, 1);

        if (!Settings.isTablet) initSizeButtons(StatusCodes.ARRANGE_LABEL);
        layoutContent();
        applyBackground();
        attachPanes();
    }

    @Override
    public void onGameUpdated(boolean self) {

        PuzzleListener2 game = (PuzzleListener2) getStore();
        // A tablet with no dictionary hands off to the consent controller and skips the rest of the
        // restore.
        if (game.getDictionary() == null && Settings.isTablet) {
            consentController.init(this, game);
            if (this.game == null) pendingAction = 1;
            return;
        }

        // Words are validated before the base update, then the grid and piece layout are
        // recomputed and the bottom bar message and buttons follow.
        currentJigsaw.validateAllWords();
        super.onGameUpdated(self);

        jigsawSettings.layoutGrid();
        jigsawInfo.recalculateLayout();

        if (currentJigsaw != null) {
            bottomBar.setMessage(currentJigsaw.getSettings().getLabel2());
        }

        refresh();
    }

    @Override
    public void refresh() {

        // Nothing is relabelled until a puzzle with board data is attached.
        if (currentJigsaw == null || currentJigsaw.getBoardData() == null) return;
        saveSizeState();
        boolean rejects = ((JigsawSettings) settingsState).isOffGridPiecesListEnabled();

        // The three size buttons carry the label ids that handleMenuAction maps to actions. Index
        // 0 shows Answer once the puzzle is done, otherwise Arrange. Index 1 shows loose pieces,
        // definition or default. Index 2 shows unplaced pieces, rejects (only when the off-grid
        // list is on) or pending.
        TextLabel[] capitals = sizeButtons;
        capitals[0].setStringId(currentJigsaw.isDone() ? StringIds.ANSWER_LABEL : StatusCodes.ARRANGE_LABEL);
        if (currentJigsaw.hasLooseSelected()) capitals[1].setStringId(StringIds.PIECES_LOOSE);
        else if (currentJigsaw.hasHighlight()) capitals[1].setStringId(StringIds.DEFINITION_LABEL);
        else capitals[1].setStringId(StringIds.STATUS_DEFAULT);
        if (currentJigsaw.hasUnplacedPieces()) capitals[2].setStringId(PuzzleStrings.UNPLACED_LABEL);
        else
            capitals[2].setStringId(rejects && currentJigsaw.isFinishedWithRejects() ? PuzzleStrings.REJECTS_LABEL : StringIds.STATUS_PENDING);

        // Answer stays enabled only until the puzzle is done, because that is when button 0
        // switches to ANSWER_LABEL.
        answerButton.setEnabled(capitals[0].getTextResId() != StringIds.ANSWER_LABEL);
        trashButton.setEnabled(rejects && currentJigsaw.hasSelectedUnlocked());
        // Definition needs both a highlight and a loose selection. Sweep then stays enabled only
        // on a large display, so on a small one with both present, definition is on and sweep is
        // off.
        boolean isPrompt = currentJigsaw.hasHighlight() && currentJigsaw.hasLooseSelected();
        definitionButton.setEnabled(isPrompt);
        sweepButton.setEnabled(rejects && currentJigsaw.isAvailable() && (!isPrompt || AppHost.instance.getDisplay().isLarge()));

        updateSizeButtons();
    }
}
