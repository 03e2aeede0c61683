/*
 * The screen for grid puzzles in a word variant and a number variant. It builds the board and grid
 * panels and the help overlay, routes menu and bottom-bar actions to the base view, and rates
 * achievements from level, sessions, reps and high-score averages. setGame stores the game in
 * currentGame. onGameUpdated then gives that game to both panels, and for number puzzles
 * prepareSymbols builds a SymbolPainter for the chosen theme. That painter is cached through
 * currentThemeKey and symbolSet. onLevelChanged relabels the bottom buttons from the game state,
 * and handleMenuAction maps those labels back to base action ids. initLayout must run before
 * refreshState, onGameUpdated or onLevelChanged, because those use the panels and buttons it
 * creates.
 */
package app.puzzle2;

import app.advert.AdColorScheme;
import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.Platform;
import app.advert.StringIds;
import app.book.Achievement;
import app.book.ContentItem;
import app.book.HighScoreTable;
import app.book.ItemProgress;
import app.book.ScoreTable;
import app.crossword.grid.AbstractPuzzleGame;
import app.crossword.grid.GameSettings;
import app.crossword.grid.PreferenceScreen;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.graphics.Placement;
import app.graphics.TouchEvent;
import app.hangman.ui.ClickListener;
import app.hangman.ui.Component;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;
import app.lang.LanguageManager;
import app.puzzle.GameSettingsScreen;
import app.puzzle.PuzzleGame;
import app.puzzle.PuzzleInfo;
import app.puzzle.PuzzleListener;
import app.puzzle.res.PuzzleStrings;
import app.puzzle.ui.BaseGameView;
import app.puzzle.ui.ViewState;
import app.puzzle.ui.HelpOverlay;
import app.puzzle.ui.PuzzleListener2;
import app.review.GameScreen;
import app.screen.ScreenHolder;
import app.ui.LinearLayoutPanel;
import app.ui.TextBubble;
import app.strings.CommonStrings;
import app.settings.ActiveBonus;
import app.core.Debug;
import app.settings.Settings;
import config.ThemeColors;
import numbers.NumberStrings;
import rowdata.RecordSource;

import java.util.ArrayList;

public class PuzzleScreen extends BaseGameView implements PuzzleListener
{
   protected  WordGridView controlPanel;
   protected  BoardView infoPanel;
   /**
    * Set in onSizeChanged to whether the view is at least as tall as it is wide. It is read
    * through isTimeUp.
    */
   private boolean timeUp;
   protected PuzzleGame currentGame;
   private TextLabel hintButton;
   private TextLabel undoButton;
   private TextLabel solveButton;
   /**
    * The theme key of the last painter built by prepareSymbols. When the next call's theme matches
    * it, that painter is reused. Null forces a rebuild.
    */
   private String currentThemeKey;
   /**
    * The painter from the last prepareSymbols call, or null after a word puzzle update.
    * updateLayout reads its shape to pick fixed header and footer heights.
    */
   private SymbolPainter symbolSet;
   private GameSettingsScreen settings;
   /**
    * Passed to checkActiveApp on every refreshState call.
    */
   private int tutorialLevel;

   public PuzzleScreen(String gameType, GameSettingsScreen settingsScreen)
   {
      super(gameType, settingsScreen, true);
      settings = settingsScreen;
      // Only the exact type "WordPuzzle" gets 15. Any other type string gets 19.
      tutorialLevel = gameType.equals("WordPuzzle") ? 15 : 19;
   }

   @Override
   protected boolean checkAchievement(Achievement achievement, ItemProgress board)
   {
      // The cast throws ClassCastException if the board is not an AbstractPuzzleGame.
      AbstractPuzzleGame puzzle = (AbstractPuzzleGame) board;
      boolean isNumberPuzzle = puzzle.getStatus() == PuzzleType.NUMBER_PUZZLE;
      int level = board.getLevel();
      // Everything from index 2 of the id is parsed as the number, so an id such as "ac12" gives
      // 12. A non-numeric tail throws NumberFormatException.
      int gridLevel = Integer.parseInt(achievement.id.substring(2));
      // Number 1 is granted whatever the board's state.
      if (gridLevel == 1)
      {
         achievement.points = 10000;
         return true;
      }

      // Numbers 2 to 7 replace the points with 10000. Numbers 8 to 14 add to the existing points,
      // so granting one twice adds twice. Each granted case returns at once, so the plain ifs here
      // act like the else-if chain below.
      if (gridLevel == 2 && level >= 2 && board.getSessions() <= 2)
      {
         achievement.points = 10000;
         return true;
      }
      if (gridLevel == 3 && level >= 2 && board.getSessions() == 0)
      {
         achievement.points = 10000;
         return true;
      }
      if (gridLevel == 4 && level == 3 && board.getRepsValue() <= 180)
      {
         achievement.points = 10000;
         return true;
      }
      if (gridLevel == 5 && level == 4 && board.getRepsValue() <= 240)
      {
         achievement.points = 10000;
         return true;
      }
      // The time limit depends on the variant. For example, level 5 with 450 reps passes as a
      // number puzzle (450 ≤ 480) but fails as a word puzzle (450 > 420), and then falls through
      // to return false.
      if (gridLevel == 6 && level == 5 && board.getRepsValue() <= (isNumberPuzzle ? 480 : 420))
      {
         achievement.points = 10000;
         return true;
      }
      if (gridLevel == 7 && level >= 6 && board.getRepsValue() <= 720)
      {
         achievement.points = 10000;
         return true;
      }
      else if (gridLevel == 8 && level >= 2 && board.getSessions() <= 2)
      {
         achievement.points += 1000;
         return true;
      }
      else if (gridLevel == 9 && level == 2 && board.getRepsValue() <= 120)
      {
         achievement.points += 2000;
         return true;
      }
      else if (gridLevel == 10 && level == 3 && board.getRepsValue() <= 180)
      {
         achievement.points += 2000;
         return true;
      }
      else if (gridLevel == 11 && level == 4 && board.getRepsValue() <= 240)
      {
         achievement.points += 2000;
         return true;
      }
      else if (gridLevel == 12 && level == 5 && board.getRepsValue() <= (isNumberPuzzle ? 480 : 420))
      {
         achievement.points += 2000;
         return true;
      }
      else if (gridLevel == 13 && level >= 6 && board.getRepsValue() <= 720)
      {
         achievement.points += 2000;
         return true;
      }
      else if (gridLevel == 14 && (level == 4 || level == 5) && board.getRepsValue() <= 360)
      {
         achievement.points += 500;
         return true;
      }
      else if (gridLevel == 15 && level == 2)
      {
         ScoreTable table = HighScoreTable.getInstance().getTable(2);
         int averageScore = table.averageScore();
         int size = table.getInsertCount();
         if (size >= 10 && averageScore < 120)
         {
            achievement.points = 10000;
            return true;
         }
      }
      else if (gridLevel == 16 && level == 3)
      {
         ScoreTable table = HighScoreTable.getInstance().getTable(3);
         int averageScore = table.averageScore();
         int size = table.getInsertCount();
         if (size >= 10 && averageScore < 180)
         {
            achievement.points = 10000;
            return true;
         }
      }
      else if (gridLevel == 17 && level == 4)
      {
         ScoreTable table = HighScoreTable.getInstance().getTable(4);
         int averageScore = table.averageScore();
         int size = table.getInsertCount();
         if (size >= 10 && averageScore < 240)
         {
            achievement.points = 10000;
            return true;
         }
      }
      else if (gridLevel == 18 && level == 5)
      {
         ScoreTable table = HighScoreTable.getInstance().getTable(5);
         int averageScore = table.averageScore();
         int size = table.getInsertCount();
         if (size >= 10 && averageScore < (isNumberPuzzle ? 480 : 420))
         {
            achievement.points = 10000;
            return true;
         }
      }
      else if (gridLevel == 19 && level == 6)
      {
         ScoreTable table = HighScoreTable.getInstance().getTable(6);
         int averageScore = table.averageScore();
         int size = table.getInsertCount();
         if (size >= 10 && averageScore < 720)
         {
            achievement.points = 10000;
            return true;
         }
      }
      // Reached for unknown numbers, and for known ones whose condition failed.
      return false;
   }

   @Override
   public void collectExtras(ArrayList extras)
   {
      ((GameSettingsScreen)settingsState).collectExtras(extras);
   }

   @Override
   public int[] adjustButtons(ArrayList combo, int[] defaultPositions)
   {
      // Adds a left-placed TYPE_LABEL column to the combo list. It then returns the default
      // positions with TYPE_LABEL inserted before INFO.
      RecordSource.addColumn(combo, StringIds.TYPE_LABEL, Placement.LEFT, null, 0);
      return insertBefore(StringIds.TYPE_LABEL, StringIds.INFO, defaultPositions);
   }

   @Override
   public void addExtraItems(ArrayList ids, ArrayList icons, ArrayList listeners)
   {
      // The three lists are parallel. Each id must be added together with its icon and listener at
      // the same index, or the menu rows will mismatch.
      super.addExtraItems(ids, icons, listeners);

      // The definition item exists only for dictionary apps. initLayout looks up hintButton under
      // the same condition, so hintButton otherwise stays null.
      if (this.app.usesDictionary)
      {
         ids.add(StringIds.DEFINITION);
         icons.add("word/definition.png");
         listeners.add(new BaseGameView.ShowInfoListener());
      }

      // Always added; initGame looks these entries up as undoButton and solveButton.
      ids.add(StringIds.UNDO);
      icons.add("base/back.png");
      listeners.add(new BaseGameView.ResetListener());
      ids.add(CommonStrings.FIRST_AID);
      icons.add("base/first_aid.png");
      // The first aid row uses DismissListener, which closes the popup before running the action.
      listeners.add(new DismissListener());
   }

   /** The game has a tutorial: its help screen has a play button, and the hub offers it. */
   @Override
   public boolean isDemoMode() {
      return true;
   }

   @Override
   public ActiveBonus createGameScreen()
        {
                // Game id 15 opens the word tutorial. Any other id opens the number tutorial.
                if (Settings.getAppSettings().gameId == 15)
                {
                        return new PuzzleSectionScreen("WordPuzzleTutorial", this);
                }
                else
                {
                        return new PuzzleSectionScreen("NumberPuzzleTutorial", this);
                }
        }

        @Override
        public ItemProgress createGame(ContentItem settings)
        {
                // The settings are cast both to GameSettings and to PuzzleInfo, so they must be
                // both.
                PuzzleListener2 script = (PuzzleListener2) this.store;
                PuzzleType puzzleType = ((GameSettings) settings).getVariant();
                return new PuzzleGame(puzzleType, (GameSettingsScreen) settingsState, (PuzzleInfo) settings, this, script);
        }

        @Override
        protected Object buildGameSnapshot()
        {
                Object result = super.buildGameSnapshot();
                // Expects currentGame to be set, since its settings are read without a null check.
                boolean isNumberPuzzle = ((PuzzleInfo) currentGame.getSettings()).getVariant() == PuzzleType.NUMBER_PUZZLE;
                // grid_type is written only on non-compact displays. The theme is written for
                // number puzzles on any display.
                if (!AppHost.instance.getDisplay().isCompact())
                {
                        String gridType = isNumberPuzzle ? "Number" : "Word";
                        AppHost.instance.getCache().setStringProperty(result, "grid_type", gridType);
                }
                if (isNumberPuzzle)
                {
                        AppHost.instance.getCache().setStringProperty(result, "theme", currentGame.getAnswer());
                }
                return result;
        }

        @Override
        public String getGameTitle(AbstractPuzzleGame puzzleGame)
        {
                PuzzleGame puzzle = (PuzzleGame) puzzleGame;
                StringBuilder builder = new StringBuilder();
                // Non-featured games are prefixed with the custom string and two spaces.
                if (!puzzleGame.getSettings().isFeatured())
                {
                        builder.append(AppHost.instance.getString(StringIds.CUSTOM));
                        builder.append("  ");
                }
                // The result is the LEVEL text, ":" and the level, two spaces, width "x" height,
                // two spaces, then the MOVES text, ":" and the total count. For example: LEVEL:3
                // 8x10  MOVES:42.
                return builder.append(AppHost.instance.getString(StringIds.LEVEL)).append(":").append(puzzle.getLevel())
                        .append("  ").append(puzzle.getWidth()).append("x").append(puzzle.getHeight()).append("  ")
                        .append(AppHost.instance.getString(StringIds.MOVES)).append(":").append(puzzle.getTotalCount())
                        .toString();
        }

        @Override
        public void exitGame(boolean isActive)
        {
                super.exitGame(isActive);
                // When no game remains after the base exit, both panels are detached from the old
                // game.
                if (currentGame == null)
                {
                        infoPanel.setController(null);
                        controlPanel.setGame(null);
                }
        }

        @Override
        public ContentItem newGameOptions()
        {
                // The options come from the settings screen's grid type, not from any running
                // game.
                return new PuzzleInfo(getGameType());
        }

        @Override
        public void refreshState()
   {
       // checkActiveApp gets the level chosen in the constructor before the base refresh runs.
       checkActiveApp(tutorialLevel);
       super.refreshState();

      // The info panel's layout is recalculated only when debugging is off.
      if (!Debug.enabled) infoPanel.recalculateLayout();


      if (currentGame != null)
      {
         // Settings are applied only when marked as changed, and the flag is then cleared so later
         // refreshes skip this work. The font goes to both panels, and the overlay's list side is
         // the opposite of the list-on-left setting.
         if (settingsState.isChanged())
         {
            infoPanel.loadSettings();
            String fontName = settingsState.getSelectedFont();
            infoPanel.setFontName(fontName);
            controlPanel.setMessage(fontName);
            boolean gridOnLeft = ((GameSettingsScreen) settingsState).isListOnLeftInLandscape();
            helpOverlay.setListOnRight(!gridOnLeft);
            settingsState.setChanged(false);
         }
         // Any refresh with a game also updates that game's state.
         currentGame.updateState();
      }
   }

   public boolean supportsPause()
   {
      return true;
   }

   /**
    * The bottom bar's labels (onLevelChanged) and the menu's first aid name the game's actions:
    * first aid checks the placed words, confirm takes the locked ones out, undo unplaces the
    * selected one, next checks the selected one, cancel clears what is unchecked; pause and start
    * stop the game's clock and start it again, through the game's state, which the labels follow.
    */
   @Override
   protected void handleMenuAction(int itemId)
   {
      // Pause and start change the game's clock and return here. They never reach the base
      // handler.
      if (itemId == StringIds.PAUSE || itemId == StringIds.START)
      {
         currentGame.setPaused(itemId == StringIds.PAUSE);
         return;
      }
      // The remaining ids are translated to base action ids. Any id not listed passes through
      // unchanged.
      if (itemId == CommonStrings.FIRST_AID) itemId = PuzzleStrings.CHECK_ITEM;
      else if (itemId == CommonStrings.CONFIRM) itemId = PuzzleStrings.FINISH_ITEM;
      else if (itemId == StringIds.UNDO) itemId = StringIds.RESET_ITEM;
      else if (itemId == StringIds.NEXT) itemId = StringIds.VALIDATE_ITEM;
      else if (itemId == CommonStrings.CANCEL) itemId = PuzzleStrings.EXIT_ITEM;
      else if (itemId == StringIds.DEFINITION) itemId = StringIds.INFO_ITEM;
      super.handleMenuAction(itemId);
   }

   @Override
   public void onTouch(TouchEvent value)
   {
      super.onTouch(value);
      if(currentGame == null)
      {
         System.out.println("None game");
      }

   }

   public final boolean isTimeUp()
   {
      return timeUp;
   }

   @Override
   public PuzzleType getGameType()
   {
      // Because this reads the settings screen, it works before a game exists. initLayout relies
      // on that.
      return settings.getGridGameType();
   }

   @Override
   public void setGame(ItemProgress match)
   {
      // The base view is updated first. The cast then throws for any match that is not a
      // PuzzleGame, and the overlay follows the new game.
      super.setGame(match);
      currentGame = (PuzzleGame) match;
      helpOverlay.attachGame(currentGame);
   }

   @Override
   public void recordGameState(PuzzleGrid puzzleGrid)
   {
      super.recordGameState(puzzleGrid);

      // Number puzzles refresh their symbols and store the game's answer as the settings' current
      // theme. Word puzzles leave both untouched.
      boolean isNumberPuzzle = ((PuzzleInfo) currentGame.getSettings()).getVariant() == PuzzleType.NUMBER_PUZZLE;
      if (isNumberPuzzle)
      {
         prepareSymbols();
         ((GameSettingsScreen) settingsState).setCurrentTheme(currentGame.getAnswer());
      }
   }

   /**
    * The help overlay used by this screen. getMaxMoves reads the outer screen's infoPanel when
    * called, so it sees the panel that initLayout created.
    */
   private class GridPuzzleBoard extends HelpOverlay
   {


      public GridPuzzleBoard(Component statusBar,
                               Component controlPanel, TextBubble infoPanel, Component infoArea, PreferenceScreen settingsState, GameScreen handler)
      {
         super(statusBar, controlPanel, infoPanel, infoArea, handler);

      }

      public int getMaxMoves()
      {
         return PuzzleScreen.this.infoPanel.getTotalWidth();
      }
   }

   @Override
   public void onSizeChanged(int width, int height)
   {

      // A square view counts as the tall case. For example, 1080x1920 sets the flag and layout
      // mode 1. 1920x1080 uses mode 2 when the list is on the left, and mode 1 otherwise.
      timeUp = height >= width;
      if (timeUp)
      {
         statusBar.setLayoutMode(1);
      }
      else
      {
         GameSettingsScreen gameSettings = (GameSettingsScreen)settingsState;
         statusBar.setLayoutMode(gameSettings.isListOnLeftInLandscape() ? 2 : 1);
      }

      // The layout is updated before the overlay scale is set and before the base size handling
      // runs.
      updateLayout();

      // The page ratio is 0.62 by default, 0.67 on tablets and 0.75 on small phones. Number
      // puzzles take 0.02 off, so a number puzzle on a tablet gets 0.65.
      double pageRatio = .62d;

      DeviceInfo size = AppHost.instance.getDisplay();
      if(size.isTablet())
      {
         pageRatio = .67d;
      }
      else
      {
         if(size.screenSize == DeviceInfo.ScreenSize.SMALL_PHONE)
         {
            pageRatio = .75d;
         }
      }
      double diff = game != null && ((PuzzleInfo)game.getSettings()).getVariant() == PuzzleType.NUMBER_PUZZLE ?  0.02 : 0.0;
      helpOverlay.setScale(pageRatio - diff);
      super.onSizeChanged(width, height);
      // The settings screen is refreshed after a resize only on the Swing platform.
      if (AppHost.instance.getPlatform() == Platform.SWING)((GameSettingsScreen)settingsState).refresh();
   }

   @Override
   public void onVisibilityChanged(boolean hidden, boolean resume)
   {
      // Game ids 15 and 19 push the current language code to the controller on every visibility
      // change.
      if (Settings.getAppSettings().gameId == 15 || Settings.getAppSettings().gameId == 19)
      {
         PuzzleListener2 controller = (PuzzleListener2) this.store;
         controller.updateLanguage(this.app.id, LanguageManager.currentLangCode());
      }
      // Settings are saved whenever the screen is hidden.
      if (hidden)
      {
         ((GameSettingsScreen)settingsState).save();
      }

      if(currentGame != null && currentGame.getBoardData() != null)
      {
         // For a number puzzle with board data, the bottom title is set from the theme's string
         // resource. The base view then always receives hidden as false.
         if(currentGame.getStatus() == PuzzleType.NUMBER_PUZZLE)
         {
            String themeKey = currentGame.getBoardData().getNumberTheme();
            int resId = ((GameSettingsScreen)settingsState).themeToResource(themeKey);
            bottomBar.setTitle(AppHost.instance.getString(resId));
            hidden = false;
         }

      }
      super.onVisibilityChanged(hidden, resume);
   }

   @Override
   public void updateLayout()
   {
      // Image-symbol themes (shape 1) get header and footer heights of 180 scaled units. Every
      // other case uses the base layout.
      if (symbolSet != null && symbolSet.getShape() == 1)
      {
         int bbHeight = AppHost.instance.getDisplay().scale(180);
         setHeaderHeight(bbHeight);
         setFooterHeight(bbHeight);
      }
      else
      {
         super.updateLayout();
      }
   }

   public WordGridView getControlPanel()
   {
      return controlPanel;
   }

   public BoardView getInfoPanel()
   {
      return infoPanel;
   }

   @Override
   public void onGameUpdated(boolean refresh)
   {
      super.onGameUpdated(refresh);
      if (currentGame != null)
      {
         currentGame.updateState();
         // Number puzzles build or reuse their painter. Word puzzles drop any painter, give the
         // panels none, and reapply the background.
         if (((PuzzleInfo) currentGame.getSettings()).getVariant() == PuzzleType.NUMBER_PUZZLE)
         {
            prepareSymbols();
         }
         else
         {
            symbolSet = null;
            controlPanel.setPuzzle(currentGame, null);
            infoPanel.setAdapterState(currentGame, null);
            applyBackground();
         }
      }
      // The panels receive currentGame even when it is null, which detaches them.
      infoPanel.setController(currentGame);
      controlPanel.setGame(currentGame);
      if (currentGame != null)
      {
         updateTitle();
         if(currentGame.getStatus() == PuzzleType.WORD_PUZZLE)
         {
            // Word puzzles take the title from the settings' second label. The number branch reads
            // the theme from board data, which it expects to be present.
            bottomBar.setTitle(currentGame.getSettings().getLabel2());
         }
         else
         {
            String themeKey = currentGame.getBoardData().getNumberTheme();
            int resId = ((GameSettingsScreen)settingsState).themeToResource(themeKey);
            bottomBar.setTitle(AppHost.instance.getString(resId));
         }
      }

   }

   @Override
   public void applyBackground()
   {
      if (currentGame != null)
      {
         // When prepareSymbols returns an image-symbol painter (shape 1), that call has already
         // set the background, so the base background is skipped.
         if (((PuzzleInfo) currentGame.getSettings()).getVariant() == PuzzleType.NUMBER_PUZZLE)
         {
            SymbolPainter symbol = prepareSymbols();
            if (symbol == null || symbol.getShape() != 1)
            {
               super.applyBackground();
            }
         }
         else
         {
            super.applyBackground();
         }
      }
      else
      {
         super.applyBackground();
      }
   }

   public void initLayout(PuzzleListener2 controller, ViewState boardStyle)
   {
      // The screen's name and the first label of its button row: the game's title.
      int displayIndex = getGameType() == PuzzleType.WORD_PUZZLE ? CommonStrings.WORD_TITLE : NumberStrings.NUMBER_TITLE;
      // The same title id serves as the size index and as the label set for the size buttons.
      int gridLevel = displayIndex;
      super.restoreSavedView(controller, boardStyle, displayIndex);
      currentSizeIndex = gridLevel;

      if(this.app.usesDictionary)
         hintButton = findButton(StringIds.DEFINITION);

      // Both lookups match items that addExtraItems always adds. onLevelChanged uses them without
      // null checks.
      undoButton = findButton(StringIds.UNDO);
      solveButton = findButton(CommonStrings.FIRST_AID);
      String fontName = settingsState.getSelectedFont();
      LinearLayoutPanel panel = new LinearLayoutPanel(this, false);
      // Size buttons are created before the panes are assembled on compact displays. On other
      // displays they are created after the overlay is added.
      if (AppHost.instance.getDisplay().isCompact()) initSizeButtons(gridLevel);
      secondaryPane.addChild(panel, 100, 1);
      GameSettingsScreen gameSettings = (GameSettingsScreen) settingsState;
      Component buttonPanel = bottomBar;

      // The bottom bar gets the layout height with weight 2 in the primary pane.
      primaryPane.addChild(buttonPanel, getLayoutHeight(), 2);

      // input panels
      infoPanel = new BoardView(this);
      infoPanel.setSettings(gameSettings);
      infoPanel.setFontName(fontName);
      controlPanel = new WordGridView(this);
      controlPanel.setMessage(fontName);

      String[] labels = gameSettings.getDifficultyLabels();
      boolean gridOnLeft = ((GameSettingsScreen) settingsState).isListOnLeftInLandscape();

      statusBar = createMenus(labels, true, false);

      // The status bar created just above is passed in the info bubble's place.
      helpOverlay = new GridPuzzleBoard(this, controlPanel, statusBar, infoPanel, settingsState, bottomBar);



      helpOverlay.setFloating(false);
      helpOverlay.setListOnRight(!gridOnLeft);
      helpOverlay.setActive(this.active);
      primaryPane.addChild(helpOverlay, 100, 1);
      panel.addChild(helpOverlay, 100, 1);

      if (!AppHost.instance.getDisplay().isCompact())initSizeButtons(gridLevel);
      layoutContent();

      // The panes are attached and the background applied last, so applyBackground sees the panels
      // created above.
      attachPanes();
      applyBackground();
   }

   public SymbolPainter prepareSymbols()
   {
      if (currentGame != null && currentGame.getBoardData() != null)
      {
         // While getActiveGame returns a game, the digit theme is always used, whatever the
         // board's theme is.
         String currentTheme = getActiveGame() != null ?
                 GameSettingsScreen.DIGIT_THEME :
                 currentGame.getBoardData().getNumberTheme();
         // Cache hit: the theme is unchanged and either it is the digit theme or a painter already
         // exists. The grid view's painter is then returned, which is null for the digit theme.
         if (currentThemeKey != null && currentTheme.equals(currentThemeKey))
         {
            SymbolPainter painter = controlPanel.getPuzzle();
            if (currentThemeKey.equals(GameSettingsScreen.DIGIT_THEME) || painter != null)
            {
               if (painter != null)
               {
                  painter.getShape();
               }
               return painter;
            }
         }

         // Any other case rebuilds. The digit theme needs no painter and only applies the base
         // background.
         currentThemeKey = currentTheme;
         SymbolPainter set = null;
         if (currentThemeKey.equals(GameSettingsScreen.DIGIT_THEME))
         {
            super.applyBackground();
         }
         else
         {
            // shape type 1 draws image symbols, 5 draws the characters in keys
            int shapeType;
            String folder;
            String[] names;
            String keys;
            String backgroundName;
            // Themes with value 1 list image names with a folder and background. Value 5 lists
            // characters in keys. The colors, shapes and fallback themes get 4, 3 and 2 with no
            // names.
            if (currentThemeKey.equals(GameSettingsScreen.SAFARI_THEME))
            {
               keys = null;
               names = new String[] {
                       "Lion", "Phython", "Rhino", "Bear", "Crocodile",
                       "Eagle", "Elephant", "Panther", "ProngHorn", "Zebra"};
               backgroundName = "SafariBackground.jpg";
               folder = "safari";
               shapeType = 1;
            }
            else if (currentThemeKey.equals(GameSettingsScreen.FRUITS_THEME))
            {
               keys = null;
               names = new String[]
                       {"Apple", "Banana", "Blackberry", "Cherries", "Grapes",
                        "Kiwi", "Melon", "Pear", "Pineapple", "Pumpkin"};
               backgroundName = "BasketWeave.jpg";
               folder = "fruits";
               shapeType = 1;
            }
            else if (currentThemeKey.equals(GameSettingsScreen.PETS_THEME))
            {
               keys = null;
               names = new String[]
                       {"Puppy", "Goldfish", "Kitten", "Hare", "Toad", "Horse",
                        "Mouse", "Owl", "Parrot", "GuineaPig"};
               backgroundName = "PetsBackground.png";
               folder = "pets";
               shapeType = 1;
            }
            else if (currentThemeKey.equals(GameSettingsScreen.MONSTERS_THEME))
            {
               keys = null;
               names = new String[]
                       {"SubDragon", "Gremlin", "Hydra",  "Gargoyle", "Gazer", "Creature", "Treant", "Troll", "VenomWhip", "Xerr"};
               backgroundName = "MonstersBackground.png";
               folder = "monsters";
               shapeType = 1;
            }
            else if (currentThemeKey.equals(GameSettingsScreen.BEACH_THEME))
            {
               keys = null;
               names = new String[]
                       {"Beachball", "BeachDrink", "Beachhut", "Bucket&Spade", "Deckchair", "FlipFlops", "Shorts", "Sunglasses", "Tube", "Umbrella"};
               backgroundName = "Sand.jpg";
               folder = "beach";
               shapeType = 1;
            }
            else if (currentThemeKey.equals(GameSettingsScreen.CHRISTMAS_THEME))
            {
               keys = null;
               names = new String[]
                       {"Bauble", "Candle", "ChristmasTree", "ChristmasGift", "GingerbreadMan", "Reindeer", "Santa", "Snowman", "Stocking", "Wreath"};
               backgroundName = "Starfield.jpg";
               folder = "christmas";
               shapeType = 1;
            }
            else if (currentThemeKey.equals(GameSettingsScreen.COLORS_THEME))
            {
               keys = null;
               names = null;
               folder = null;
               backgroundName = null;
               shapeType = 4;
            }
            else if (currentThemeKey.equals(GameSettingsScreen.SHAPES_THEME))
            {
               keys = null;
               names = null;
               folder = null;
               backgroundName = null;
               shapeType = 3;
            }
            else if (currentThemeKey.equals(GameSettingsScreen.ASIAN_DIGIT_THEME))
            {
               names = null;
               folder = null;
               shapeType = 5;
               backgroundName = null;
               keys = "零一二三四五六七八九";
            }
            else if (currentThemeKey.equals(GameSettingsScreen.LATIN_THEME))
            {
               names = null;
               folder = null;
               shapeType = 5;
               backgroundName = null;
               keys = "ABCDEFGHJK";
            }
            else if (currentThemeKey.equals(GameSettingsScreen.CYRILLIC_THEME))
            {
               names = null;
               folder = null;
               shapeType = 5;
               backgroundName = null;
               keys = "БГДЖЗИПФЮЯ";
            }
            else if (currentThemeKey.equals(GameSettingsScreen.GREEK_THEME))
            {
               names = null;
               folder = null;
               shapeType = 5;
               backgroundName = null;
               keys = "ΣΛΠΘΓΔΦΧΩΨ";
            }
            else
            {
               folder = null;
               backgroundName = null;
               keys = null;
               shapeType = 2;
               names = null;
            }
            if (shapeType == 1)
            {
               // Except on iOS, the names become asset paths, for example "Lion" becomes
               // "symbols/safari/Lion.png" and the background becomes
               // "symbols/safari/SafariBackground.jpg". The arrays are created fresh on each call,
               // so the prefix is never applied twice.
               if (folder != null && AppHost.instance.getPlatform() != Platform.IOS)
               {
                  for (int i = 0; i < names.length; i++)
                  {
                     names[i] = "symbols/" + folder + "/" + names[i] + ".png";
                  }
                  backgroundName = "symbols/" + folder + "/" + backgroundName;
               }
               set = new SymbolPainter(shapeType, names);
               set.setLabel(backgroundName);
               setBackgroundColor(null);
               setBackgroundImage(backgroundName);
               setBackgroundMode(4);
               // symbolSet is set before updateLayout, so the layout picks the fixed heights for
               // shape 1.
               symbolSet = set;
               updateLayout();
               bottomBar.setBackgroundColor(null);
               setTransparentMode(true);
               controlPanel.setBackgroundColor(null);
               controlPanel.setBackgroundImage(null);
               set.setColor(null);
               infoPanel.setBackgroundColor(null);
               infoPanel.setBackgroundImage(null);
               titleMenu.setItemColor(null);
               bottomBar.setBackgroundColor(null);
               // Image themes switch the global colour scheme to the bitmap scheme. The bottom bar
               // then takes the gradient's center colour or the default colour.
               Settings.colorScheme = AdColorScheme.COLOR_SCHEME_BITMAP;
               Settings.applyColorScheme();
               ThemeColors colors = Settings.getThemeColors();
               if (Settings.useGradient)
               {
                  bottomBar.setBackgroundColor(colors.center);
               }
               else
               {
                  bottomBar.setBackgroundColor(ColorName.DEFAULT);
               }
            }
            else
            {
               // Shape 5 is built from the keys string. Shapes 2, 3 and 4 are built from names,
               // which is null for them.
               set = shapeType == 5 ? new SymbolPainter(shapeType, keys) : new SymbolPainter(shapeType, names);
               super.applyBackground();
            }
         }
         // Both panels get the same painter, which is null for the digit theme.
         infoPanel.setAdapterState(currentGame, set);
         controlPanel.setPuzzle(currentGame, set);

         // With an active game, the key is cleared so the next call rebuilds, and null is returned
         // without touching symbolSet.
         if (getActiveGame() != null)
         {
            currentThemeKey = null;
            return null;
         }
         symbolSet = set;
         return set;
      }
      // Returns null when there is no game or no board data.
      return null;
   }

   public class DismissListener implements ClickListener
   {
      @Override
      public void onClick(InteractiveWidget button)
      {
         // The popup is dismissed first. handleMenuAction then maps first aid to the check action,
         // and only when a game exists.
         ScreenHolder.instance.dismissCurrentPopup();
         if(currentGame != null) handleMenuAction(CommonStrings.FIRST_AID);
      }
   }

   public void updateTitle()
   {
      // Size button 1 gets the game's title id. onLevelChanged later sets the same button to
      // replay or to currentSizeIndex.
      int title = currentGame.getStatus() == PuzzleType.WORD_PUZZLE ? CommonStrings.WORD_TITLE :  NumberStrings.NUMBER_TITLE;
      updateSizeButton(title, 1);
   }

   /**
    * The game picked the active slot from a drag over the grid: the list scrolls to that slot's
    * words.
    */
   @Override
   public void onReset()
   {
      if (currentGame != null && currentGame.getActiveWord() != null)
      {
         // Scrolling is clamped only when the game has an active word. The frame is finished in
         // every case.
         infoPanel.clampScroll();
      }
      ScreenHolder.instance.finishFrame();
   }

   @Override
   public void onLevelChanged(int state)
   {
      // The size state is saved before any button label changes.
      saveSizeState();
      // True only for a word puzzle. It also guards the getActiveCell call below by short-circuit.
      boolean activePuzzle = currentGame != null && currentGame.getSettings().getVariant() == PuzzleType.WORD_PUZZLE;
      if(currentGame != null && currentGame.isDone())
      {
         // A finished game shows replay on the middle button. Otherwise the middle button shows
         // the title id stored by initLayout.
         sizeButtons[1].setStringId(StringIds.REPLAY);
      }
      else
      {
         sizeButtons[1].setStringId(currentSizeIndex);
      }
      // Plain and locked states show start, then confirm when locked or next when plain. Pending
      // and confirmed show cancel with first aid or confirm. Other states show pause with
      // definition or undo.
      if (state == PuzzleGame.STATE_PLAIN || state == PuzzleGame.STATE_LOCKED)
      {

         sizeButtons[0].setStringId(StringIds.START);
         sizeButtons[2].setStringId(state == PuzzleGame.STATE_LOCKED ? CommonStrings.CONFIRM :  StringIds.NEXT);

      }
      else
      {
         if (state == PuzzleGame.STATE_PENDING || state == PuzzleGame.STATE_CONFIRMED)
         {
            sizeButtons[0].setStringId(CommonStrings.CANCEL);
         }
         else
         {
            sizeButtons[0].setStringId(StringIds.PAUSE);
         }
         if (state == PuzzleGame.STATE_PENDING)
         {
            sizeButtons[2].setStringId(CommonStrings.FIRST_AID);

         }
         else if (state == PuzzleGame.STATE_CONFIRMED)
         {
            sizeButtons[2].setStringId(CommonStrings.CONFIRM);
         }
         else if (activePuzzle && state == PuzzleGame.STATE_ACTIVE && hintButton != null)
         {
            sizeButtons[2].setStringId(StringIds.DEFINITION);
         }
         else
         {
            sizeButtons[2].setStringId(StringIds.UNDO);
         }
      }
      // Each menu item is disabled while the bottom bar's third button shows the same action. For
      // example, in the pending state first aid is disabled in the menu. Solve also needs a game
      // that is not done.
      if (hintButton!=null)hintButton.setEnabled(activePuzzle && sizeButtons[2].getTextResId() != StringIds.DEFINITION && currentGame.getActiveCell() != null);
      undoButton.setEnabled(sizeButtons[2].getTextResId() != StringIds.UNDO);
      solveButton.setEnabled(sizeButtons[2].getTextResId() != CommonStrings.FIRST_AID && currentGame != null && !currentGame.isDone());
      // Labels and enabled states are set above, then the buttons are redrawn once.
      updateSizeButtons();
   }


}
