/*
 * Word-search game screen: it creates games and their option objects, decides which achievements a
 * game earns, and builds and relayouts its views. initLayout creates the two word views, the
 * search grid panel, the status bar and the HelpOverlay, and has to run before refreshState,
 * onSizeChanged or onGameUpdated, which use those fields without creating them. setGame stores the
 * game, onGameUpdated hands it to the views, and refresh relabels the first two size buttons from
 * the game's state. handleMenuAction maps those labels back to actions. Settings are always read
 * from settingsState cast to WordSearchSettings2.
 */
package app.wordsearch;

import app.advert.AdColorScheme;
import app.advert.AppHost;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.book.Achievement;
import app.book.ContentItem;
import app.book.HighScoreTable;
import app.book.ItemProgress;
import app.book.Refreshable;
import app.book.ScoreTable;
import app.crossword.grid.AbstractPuzzleGame;
import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleType;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.lang.LanguageManager;
import app.puzzle.ui.BaseGameView;
import app.puzzle.ui.HelpOverlay;
import app.puzzle.ui.PuzzleListener2;
import app.puzzle.ui.ViewState;
import app.puzzle.res.PuzzleStrings;
import app.ui.LinearLayoutPanel;
import gamestrings.GameStringIds;
import app.settings.ActiveBonus;
import app.settings.Settings;
import wordsearch.WordSearchGame;
import wordsearch.WordSearchSettings;
import wordsearch.WordSearchSettings2;
import screens.ScreenIds;

import java.util.ArrayList;

public class WordSearchScreen
extends BaseGameView
implements Refreshable
{
    /**
     * Current game, set by setGame; null until then, which refresh and onTouch check for.
     */
    private WordSearchGame game;
    private WordGridView listView;
    /**
     * Despite the names, gridView holds a WordListView and listView a WordGridView; gridView is
     * the one shown when words are in columns.
     */
    private WordListView gridView;
    private SearchGridView wordPanel;
    /**
     * Either gridView or listView, passed on to the help overlay; while a game is running,
     * refreshState and onSizeChanged leave it as it was.
     */
    private BaseGridView activeView;
    
    public WordSearchScreen(WordSearchSettings2 w2) {
        super("WordSearch", w2, true);
    }
    
    @Override
    protected boolean checkAchievement(Achievement achieve, ItemProgress progress) {
        String achiID = achieve.id;
        // achievement ids carry a two-character prefix before their number
        int id = Integer.parseInt(achiID.substring(2));
        int level = progress.getLevel();
        // The cast assumes progress is a WordSearchGame; these settings are read only for id 20.
        GameSettings settings = ((WordSearchGame)progress).getSettings();
        // Ids 1 to 7 and 15 to 20 set points to 10000, replacing any earlier value, while ids 8 to
        // 14 add to it, so each true check for those adds again.
        if (id == 1) {
            // Id 1 is earned with no condition.
            achieve.points = 10000;
            return true;
        } else if (id == 2) {
            if (level >= 2 && progress.getSessions() <= 2) {
                achieve.points = 10000;
                return true;
            }
        } else if (id == 3) {
            if (level >= 2 && progress.getSessions() == 0) {
                achieve.points = 10000;
                return true;
            }
        } else if (id == 4) {
            // Ids 4 to 7 pair a level with a maximum getRepsValue: level 3 up to 300, 4 up to 600,
            // 5 up to 1200, 6 or more up to 2100; for example level 4 with 650 fails id 5.
            if (level == 3 && progress.getRepsValue() <= 300) {
                achieve.points = 10000;
                return true;
            }
        } else if (id == 5) {
            if (level == 4 && progress.getRepsValue() <= 600) {
                achieve.points = 10000;
                return true;
            }
        } else if (id == 6) {
            if (level == 5 && progress.getRepsValue() <= 1200) {
                achieve.points = 10000;
                return true;
            }
        } else if (id == 7) {
            if (level >= 6 && progress.getRepsValue() <= 2100) {
                achieve.points = 10000;
                return true;
            }
        } else if (id == 8) {
            if (level >= 2 && progress.getSessions() <= 2) {
                achieve.points += 1000;
                return true;
            }
        } else if (id == 9) {
            // Ids 9 to 13 use the same limits as ids 4 to 7, plus level 2 up to 120, and add 2000
            // instead of setting 10000.
            if (level == 2 && progress.getRepsValue() <= 120) {
                achieve.points += 2000;
                return true;
            }
        } else if (id == 10) {
            if (level == 3 && progress.getRepsValue() <= 300) {
                achieve.points += 2000;
                return true;
            }
        } else if (id == 11) {
            if (level == 4 && progress.getRepsValue() <= 600) {
                achieve.points += 2000;
                return true;
            }
        } else if (id == 12) {
            if (level == 5 && progress.getRepsValue() <= 1200) {
                achieve.points += 2000;
                return true;
            }
        } else if (id == 13) {
            if (level >= 6 && progress.getRepsValue() <= 2100) {
                achieve.points += 2000;
                return true;
            }
        } else if (id == 14) {
            // Id 14 accepts level 3 or 4 but only up to 300, so a level-4 game at 450 passes id 11
            // and fails this one.
            if ((level == 3 || level == 4) && progress.getRepsValue() <= 300) {
                achieve.points += 500;
                return true;
            }
        } else if (id == 15) {
            if (level == 2) {
                // Ids 15 to 19 read the score table whose index equals the level and need at least
                // 10 inserted scores with an average strictly below the limit; 10 scores averaging
                // 119 earn id 15, averaging 120 do not.
                ScoreTable s = HighScoreTable.getInstance().getTable(2);
                int avg = s.averageScore();
                if (s.getInsertCount() >= 10 && avg < 120) {
                    achieve.points = 10000;
                    return true;
                }
            }
        } else if (id == 16) {
            if (level == 3) {
                ScoreTable s = HighScoreTable.getInstance().getTable(3);
                int avg = s.averageScore();
                if (s.getInsertCount() >= 10 && avg < 300) {
                    achieve.points = 10000;
                    return true;
                }
            }
        } else if (id == 17) {
            if (level == 4) {
                ScoreTable s = HighScoreTable.getInstance().getTable(4);
                int avg = s.averageScore();
                if (s.getInsertCount() >= 10 && avg < 600) {
                    achieve.points = 10000;
                    return true;
                }
            }
        } else if (id == 18) {
            if (level == 5) {
                ScoreTable s = HighScoreTable.getInstance().getTable(5);
                int avg = s.averageScore();
                if (s.getInsertCount() >= 10 && avg < 1200) {
                    achieve.points = 10000;
                    return true;
                }
            }
        } else if (id == 19) {
            if (level == 6) {
                ScoreTable s = HighScoreTable.getInstance().getTable(6);
                int avg = s.averageScore();
                if (s.getInsertCount() >= 10 && avg < 2100) {
                    achieve.points = 10000;
                    return true;
                }
            }
        } else if (id == 20) {
            // Id 20 needs a non-null getLabel2 in the game's settings, level 2 or more, and zero
            // sessions.
            if (settings.getLabel2() != null && level >= 2 && progress.getSessions() == 0) {
                achieve.points = 10000;
                return true;
            }
        }
        // Unknown ids and unmet conditions fall through here without touching points.
        return false;
    }
    
    @Override
    public void collectExtras(ArrayList list) {
        WordSearchSettings2 settings = (WordSearchSettings2)settingsState;
        settings.collectExtras(list);
    }
    
    /** The game has a tutorial: its help screen has a play button, and the hub offers it. */
    @Override
    public boolean isDemoMode() {
        return true;
    }

    @Override
    public ActiveBonus createGameScreen() {
        // Each call creates a new TutorialScreen bound to this screen.
        return new TutorialScreen(this);
    }
    
    @Override
    public ItemProgress createGame(ContentItem data) {
        // The cast assumes every content item given here is a WordSearchSettings.
        WordSearchSettings w2 = (WordSearchSettings)data;
        WordSearchGame ng = new WordSearchGame((WordSearchSettings2)settingsState, w2, this);
        // Migration needs the legacy flag, the exact version-name match and onRefresh() returning
        // true; the && chain stops at the first false, so onRefresh is not called otherwise.
        if (Settings.legacyMigration && this.app.versionName.equals("2.1") && data.onRefresh()) {
            this.migrateOldGame(ng, (PuzzleListener2)this.store, (GameSettings)data);
        }
        return ng;
    }
    
    @Override
    public void onTouch(int what, int sizeIndex) {
        // Only what == 1 stores the index as the max-words setting; every call still reaches the
        // superclass.
        if (what == 1) {
            WordSearchSettings2 settings = (WordSearchSettings2)this.settingsState;
            settings.setMaxWordsToSearchIndex(sizeIndex);
        }
        super.onTouch(what, sizeIndex);
    }

    @Override
    public ContentItem newGameOptions() {
        return new WordSearchSettings();
    }

    @Override
    public String getGameTitle(AbstractPuzzleGame p) {
        WordSearchGame game = (WordSearchGame)p;
        // For a featured game on a 10x12 grid with 4 remaining and 6 found words this builds the
        // level label, ":3  10x12  ", the words label and ":10", assuming level 3.
        StringBuilder sb = new StringBuilder();
        if (!p.getSettings().isFeatured()) {
            sb.append(AppHost.instance.getString(StringIds.nonStandardLabel));
            sb.append("  ");
        }
        sb.append(AppHost.instance.getString(StringIds.levelLabel));
        sb.append(":").append(game.getLevel());
        sb.append("  ").append(game.getWidth());
        sb.append("x").append(game.getHeight());
        sb.append("  ").append(AppHost.instance.getString(StringIds.wordsLabel));
        // The word total is remaining plus found words.
        sb.append(":").append(game.getRemainingWords().size() + game.getFoundWords().size());
        return sb.toString();
    }
    
    @Override
    public void onTouch(TouchEvent e) {
        // Touch handling is left to the superclass; with no game this only prints to standard
        // output.
        super.onTouch(e);
        if (this.game == null) {
            System.out.println("No game");
        }
    }
    
    @Override
    public void draw(Renderer g) {
        super.draw(g);
    }
    
    @Override
    public PuzzleType getGameType() {
        return PuzzleType.WORD_SEARCH;
    }

    @Override
    public void refreshState() {
        this.checkActiveApp(9);
        super.refreshState();
        // The rest runs only while settingsState is flagged initialized, and the flag is cleared
        // at once so later calls skip it until something sets it again.
        if (this.settingsState.isInitialized()) {
            WordSearchSettings2 settings = (WordSearchSettings2)this.settingsState;
            this.settingsState.setInitialized(false);
            boolean columns = settings.isWordsInColumns();
            // A running game keeps its active view; otherwise the view follows isWordsInColumns.
            if (this.isGameRunning()) {
                this.activeView = this.activeView;
            } else if (columns) {
                this.activeView = this.gridView;
            } else {
                this.activeView = this.listView;
            }
            this.helpOverlay.setActiveView(this.activeView);
            // The views get the settings only when a game exists, while the overlay's view and
            // list side are updated either way.
            if (this.game != null) {
                this.game.loadSettings(settings);
                this.activeView.applySettings(settings);
                this.wordPanel.applySettings(settings);
            }
            // The list goes on the right exactly when the list-on-left-in-landscape setting is
            // off.
            this.helpOverlay.setListOnRight(!settings.isListOnLeftInLandscape());
        }
    }

    public boolean supportsRestart() {
        return true;
    }
    
    @Override
    public void setGame(ItemProgress data) {
        super.setGame(data);
        this.game = (WordSearchGame)data;
        this.helpOverlay.attachGame(this.game);
    }
    
    @Override
    public void onSizeChanged(int w, int h) {
        this.updateLayout();
        int hPad, vPad;
        // Portrait or square sizes (h >= w) always use status bar mode 1; landscape uses 2 when
        // the list is on the left, otherwise 1.
        if (h >= w) {
            this.statusBar.setLayoutMode(1);
        }
        else {
            WordSearchSettings2 settings = (WordSearchSettings2)this.settingsState;
            this.statusBar.setLayoutMode(settings.isListOnLeftInLandscape() ? 2 : 1);
        }
        // smaller grids get more padding around the board
        if (this.game != null) {
            // Width 6 or less gives pads 25 and 15, up to 8 gives 15 and 10, up to 10 gives 10 and
            // 5, anything wider 5 and 5; for example width 9 gives hPad 10 and vPad 5.
            hPad = (this.game.getWidth() <= 6) ? 25 : ((this.game.getWidth() <= 8) ? 15 : ((this.game.getWidth() <= 10) ? 10 : 5));
            vPad = (this.game.getWidth() <= 6) ? 15 : ((this.game.getWidth() <= 8) ? 10 : 5);
        }
        else {
            hPad = 0;
            vPad = 0;
        }
        DeviceInfo info = AppHost.instance.getDisplay();
        // The raw pads are converted through the display's scale and scaleHeight; large displays
        // shrink the overlay to 0.7, the others to 0.75.
        hPad = info.scale(hPad);
        vPad = info.scaleHeight(vPad);
        this.helpOverlay.setScale(info.isLarge() ? 0.7 : 0.75);
        this.helpOverlay.setPadding(hPad, vPad);
        if (this.helpOverlay != null) {
            boolean horizontal;
            // Portrait or square layouts turn on horizontal scrolling of the active view and the
            // word panel's highlight mode; landscape turns both off.
            if (h >= w) {
                horizontal = true;
            }
            else {
                horizontal = false;
            }
            WordSearchSettings2 settings = (WordSearchSettings2)this.settingsState;
            boolean columns = settings.isWordsInColumns();
            if (this.isGameRunning()) {
                this.activeView = this.activeView;
            }
            else if (columns) {
                this.activeView = this.gridView;
            }
            else {
                this.activeView = this.listView;
            }
            this.activeView.setHorizontalScroll(horizontal);
            this.wordPanel.setHighlightMode(horizontal);
        }
        // The superclass runs last, after the pads, status bar mode and active view are set.
        super.onSizeChanged(w, h);
    }
    
    @Override
    public void onVisibilityChanged(boolean visible, boolean refresh) {
        ((PuzzleListener2)this.store).updateLanguage(this.app.id, LanguageManager.currentLangCode());
        if (visible) {
            ((WordSearchSettings2)this.settingsState).refresh();
        }
        super.onVisibilityChanged(visible, refresh);
    }

    public SearchGridView getWordPanel() {
        return this.wordPanel;
    }

    public BaseGridView getActiveView() {
        return this.activeView;
    }

    public void initLayout(PuzzleListener2 listener, ViewState mode) {
        // The saved view is restored before any settings or panes are touched.
        super.restoreSavedView(listener, mode, ScreenIds.wordSearch);
        WordSearchSettings2 settings = (WordSearchSettings2)this.settingsState;
        settings.upgradeFontSizeSetting();
        this.setTransparentMode(Settings.colorScheme != AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND);
        this.bottomBar.setEnabled(true);
        this.findButton(StringIds.BACKGROUND_ITEM).setVisible(false);
        // Size buttons are set up before the panes on compact displays and after the overlay on
        // others; either way once, before sizeButtons[0] is used below.
        if (AppHost.instance.getDisplay().isCompact()) {
            this.initSizeButtons(GameStringIds.sizeButtonLabels);
        }
        LinearLayoutPanel panel = new LinearLayoutPanel(this, false);
        this.secondaryPane.addChild(panel, 100, 1);
        this.primaryPane.addChild(this.bottomBar, this.getLayoutHeight(), 2);
        // Both word views are built and given the settings, so switching between them later needs
        // only a change of activeView.
        this.gridView = new WordListView(this);
        this.gridView.applySettings(settings);
        this.listView = new WordGridView(this);
        this.listView.applySettings(settings);
        boolean columns = settings.isWordsInColumns();
        this.wordPanel = new SearchGridView(this);
        this.wordPanel.applySettings(settings);
        String[] maxWords = settings.getDifficultyLabels();
        // statusBar and activeView have to be set before the HelpOverlay below, which receives
        // them.
        this.statusBar = this.createMenus(maxWords, true, false);
        this.activeView = (columns ? this.gridView : this.listView);
        this.helpOverlay = new HelpOverlay(this, this.wordPanel, this.statusBar, this.activeView, this.bottomBar);
        this.helpOverlay.setFloating(false);
        this.helpOverlay.setListOnRight(!settings.isListOnLeftInLandscape());
        this.helpOverlay.setActive(this.active);
        // The same overlay is added to primaryPane and to the new panel in secondaryPane.
        this.primaryPane.addChild(this.helpOverlay, 100, 1);
        panel.addChild(this.helpOverlay, 100, 1);
        if (!AppHost.instance.getDisplay().isCompact()) {
            this.initSizeButtons(GameStringIds.sizeButtonLabels);
        }
        this.layoutContent();
        // The first button starts with the default label, which refresh replaces once a game is
        // shown.
        this.sizeButtons[0].setStringId(StringIds.firstButtonLabel);
        this.attachPanes();
        this.applyBackground();
    }

    @Override
    public void onGameUpdated(boolean fastUpdate) {
        super.onGameUpdated(fastUpdate);
        // Both word views and the word panel receive the game even when it is null; only the
        // bottom bar message needs a game.
        this.gridView.initGame(this.game);
        this.listView.initGame(this.game);
        this.wordPanel.setGame(this.game);
        if (this.game != null) {
            GameSettings set = this.game.getSettings();
            this.bottomBar.setMessage(set.getLabel2());
        }
        // refresh runs last, so button labels match the game just passed to the views.
        this.refresh();
    }

    /**
     * refresh() labels the first two buttons by the game's state: a letter hint goes the way of
     * the hint button, "Reveal word" the way of the reveal item.
     */
    @Override
    protected void handleMenuAction(int i) {
        // All three labels the first two buttons can carry map to the current size index, the
        // open-word label maps to REVEAL_WORD_ITEM, and any other id passes through unchanged.
        if (i == StringIds.firstButtonLabel || i == StringIds.noCellButtonLabel || i == StringIds.cellButtonLabel) {
            i = this.currentSizeIndex;
        } else if (i == GameStringIds.openWordButtonLabel) {
            i = PuzzleStrings.REVEAL_WORD_ITEM;
        }
        super.handleMenuAction(i);
    }

    @Override
    public void refresh() {
        if (this.game == null) {
            return;
        }
        // The size state is saved before either button is relabeled.
        this.saveSizeState();
        // Button 0 shows the open-word label only for a game that is not new and has an open word;
        // otherwise it shows the default first label.
        if (this.game.isNew() || !this.game.hasOpenWord()) {
            this.sizeButtons[0].setStringId(StringIds.firstButtonLabel);
        }
        else {
            this.sizeButtons[0].setStringId(GameStringIds.openWordButtonLabel);
        }
        // Button 1's label depends only on whether the game has a current cell.
        if (this.game.getCurrentCell() != null) {
            this.sizeButtons[1].setStringId(StringIds.cellButtonLabel);
        }
        else {
            this.sizeButtons[1].setStringId(StringIds.noCellButtonLabel);
        }
        // Called after both labels are set, so they are applied together.
        this.updateSizeButtons();
    }
}
