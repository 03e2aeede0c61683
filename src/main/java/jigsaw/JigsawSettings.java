/*
 * Supplies jigsaw settings and builds new jigsaw games. The constructor picks one set of per-level
 * tables by screen size; createGame then sizes a game either from those tables by difficulty
 * level, using the category tables when a category other than "All" is chosen, or from the stored
 * piece-size and start-piece preferences, with the board snapped to whole pieces. Keys under
 * "preferences." hold the user's choices as strings, while keys under "currentGame." hold the
 * running game's values as ints, written by saveCurrentGame and read by loadCurrentGame. The
 * nested SettingsScreen builds the settings page and creates the category item and the list
 * background option that other methods use.
 */
package jigsaw;

import app.advert.AppHost;
import app.advert.DeviceInfo;

import app.crossword.grid.GameSettings;
import app.crossword.grid.PreferenceScreen;

import app.lang.LanguageManager;

import app.settings.ColorOptionFactory;
import app.settings.FontPicker;
import app.settings.PreferencesBase;
import app.settings.SettingsGroup;
import app.settings.SettingsValue;
import app.settings.SortableList;
import app.settings.ToggleSetting;

import app.advert.StringIds;

import app.graphics.Color;

import wordtext.WordStrings;

import difficulty.DifficultyOptions;

import app.core.AssetCache;
import app.config.LoginProvider;
import app.settings.Settings;
import app.settings.Text;

import codes.StatusCodes;

import java.util.HashMap;

import app.book.ItemProgress;
import app.book.ContentItem;

public class JigsawSettings extends PreferenceScreen {
   /**
    * Each table is indexed by difficulty level 0-9. Every table in a set must be at least as long
    * as the piece size table, because getDifficultyLabels and createGame index them all by the
    * same level.
    */
   private static final int SMALL_PHONE_COUNTS[] = {8, 9, 12, 12, 12, 10, 10, 12, 14, 8};
   private static final int SMALL_PHONE_PIECE_SIZES[] = {4, 3, 4, 3, 3, 2, 2, 2, 2, 1};
   private static final int SMALL_PHONE_START_PIECES[] = {1, 1, 0, 2, 0, 4, 1, 4, 2, 5};
   private static final int SMALL_PHONE_CATEGORY_COUNTS[] = {8, 12, 12, 12, 10, 10, 12, 14, 8, 10};
   private static final int SMALL_PHONE_CATEGORY_SIZES[] = {4, 4, 3, 3, 2, 2, 2, 2, 1, 1};
   private static final int SMALL_PHONE_CATEGORY_STARTS[] = {0, 0, 2, 0, 4, 1, 4, 2, 5, 4};
   private static final int LARGE_PHONE_COUNTS[] = {8, 9, 12, 12, 16, 15, 15, 18, 14, 16};
   private static final int LARGE_PHONE_PIECE_SIZES[] = {4, 3, 4, 3, 4, 3, 3, 3, 2, 2};
   private static final int LARGE_PHONE_START_PIECES[] = {1, 1, 0, 2, 0, 3, 0, 2, 2, 3};
   private static final int LARGE_PHONE_CATEGORY_COUNTS[] = {8, 12, 12, 16, 15, 15, 18, 14, 16, 10};
   private static final int LARGE_PHONE_CATEGORY_SIZES[] = {4, 4, 3, 4, 3, 3, 3, 2, 2, 1};
   private static final int LARGE_PHONE_CATEGORY_STARTS[] = {0, 0, 2, 0, 3, 0, 2, 2, 3, 4};
   private static final int TABLET_COUNTS[] = {8, 12, 9, 16, 16, 15, 20, 18, 14, 16};
   private static final int TABLET_PIECE_SIZES[] = {4, 4, 3, 4, 4, 3, 4, 3, 2, 2};
   private static final int TABLET_START_PIECES[] = {1, 1, 0, 2, 0, 3, 0, 2, 2, 3};
   private static final int TABLET_CATEGORY_COUNTS[] = {8, 9, 16, 16, 15, 20, 18, 14, 16, 10};
   private static final int TABLET_CATEGORY_SIZES[] = {4, 3, 4, 4, 3, 4, 3, 2, 2, 1};
   private static final int TABLET_CATEGORY_STARTS[] = {0, 0, 2, 0, 3, 0, 2, 2, 3, 4};
   /**
    * Shared by all screen sizes; createGame and createDefaultGame store its entry as the game's
    * regions, and applyDefaults saves that value as the word difficulty preference.
    */
   private static final int BOARD_DIMENSIONS_BY_LEVEL[] = {4, 5, 6, 5, 6, 5, 6, 7, 8, 9};

   private ColorOptionFactory backgroundColorPref;
   private int pieceSizes[];
   private int startPieceCounts[];
   private int categoryCounts[];
   private int categorySizes[];
   private int categoryStarts[];
   private int boardDimensionsByLevel[];
   /**
    * Built by a field initializer, which runs after super(prefix) but before the screen-size
    * switch in the constructor, so SettingsScreen cannot use the level tables; it also assigns
    * backgroundColorPref.
    */
   private app.settings.SettingsScreen settingsScreen = new SettingsScreen();

   public JigsawSettings(String prefix) {
      super(prefix);

      // Both tablet sizes share one table set. Any other screen size leaves counts and every table
      // field here unassigned.
      switch (AppHost.instance.getDisplay().screenSize) {
         case LARGE_TABLET:
         case SMALL_TABLET:
            // counts is inherited; its entry for a level becomes both the column and row count of
            // a level-based game.
            counts = TABLET_COUNTS;
            pieceSizes = TABLET_PIECE_SIZES;
            startPieceCounts = TABLET_START_PIECES;
            categoryCounts = TABLET_CATEGORY_COUNTS;
            categorySizes = TABLET_CATEGORY_SIZES;
            categoryStarts = TABLET_CATEGORY_STARTS;
            boardDimensionsByLevel = BOARD_DIMENSIONS_BY_LEVEL;
            break;
         case LARGE_PHONE:
            counts = LARGE_PHONE_COUNTS;
            pieceSizes = LARGE_PHONE_PIECE_SIZES;
            startPieceCounts = LARGE_PHONE_START_PIECES;
            categoryCounts = LARGE_PHONE_CATEGORY_COUNTS;
            categorySizes = LARGE_PHONE_CATEGORY_SIZES;
            categoryStarts = LARGE_PHONE_CATEGORY_STARTS;
            boardDimensionsByLevel = BOARD_DIMENSIONS_BY_LEVEL;
            break;
         case SMALL_PHONE:
            counts = SMALL_PHONE_COUNTS;
            pieceSizes = SMALL_PHONE_PIECE_SIZES;
            startPieceCounts = SMALL_PHONE_START_PIECES;
            categoryCounts = SMALL_PHONE_CATEGORY_COUNTS;
            categorySizes = SMALL_PHONE_CATEGORY_SIZES;
            categoryStarts = SMALL_PHONE_CATEGORY_STARTS;
            boardDimensionsByLevel = BOARD_DIMENSIONS_BY_LEVEL;
            break;
         default:
            break;
      }
   }

   @Override
   public GameSettings saveGame(GameSettings game) {
      super.saveGame(game);

      // Only an unfinished game updates the stored preferences, so finishing a game leaves the
      // next game's defaults alone. Values are stored as strings because createGame parses them
      // back with Integer.valueOf.
      if (!game.isDone()) {
         JigsawGame jigsaw = (JigsawGame) game;
         prefs.putString(prefix + "preferences.numOfStartPieces", Integer.toString(jigsaw.getStartPieces()));
         prefs.putString(prefix + "preferences.jigsawPieceSize", Integer.toString(jigsaw.getPieceSize()));
      }

      prefs.commit();

      return game;
   }

   @Override
   public void checkMigration() {
      // The flag is saved before super.checkMigration runs, so the inherited migration runs at
      // most once per prefix even if it throws, while migrateOldStyleUserInterface runs on every
      // call.
      if (!prefs.getBoolean(prefix + "preferences.bitmapNameMigrated", false)) {
         prefs.saveBoolean(prefix + "preferences.bitmapNameMigrated", true);
         super.checkMigration();
      }

      migrateOldStyleUserInterface();
   }

   @Override
   public void addPreferenceItems(SettingsGroup settingsGroup, int screenIndex) {
      // With versionCode 33 the category item goes first here; otherwise addExtraItems adds it, so
      // for either value only one of the two methods adds it.
      if (Settings.getAppSettings().versionCode == 33)
         settingsGroup.addItem(categoryItem);

      addBaseItems(settingsGroup);
      // Offers piece sizes 1 to 4 and 0 to 10 start pieces; createGame parses the chosen values
      // back with Integer.valueOf.
      SortableList jigsawPieceSizeList = new SortableList(new int[]{1, 2, 3, 4});
      settingsGroup.addItem(new SettingsValue(StatusCodes.JIGSAW_PIECE_SIZE, prefix + "preferences.jigsawPieceSize", jigsawPieceSizeList));
      SortableList numOfStartList = new SortableList(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
      settingsGroup.addItem(new SettingsValue(StatusCodes.NUM_OF_START_PIECES, prefix + "preferences.numOfStartPieces", numOfStartList));
      settingsGroup.addItem(new SettingsValue(WordStrings.WORD_DIFFICULTY, prefix + "preferences.wordDifficulty", DifficultyOptions.WORD_DIFFICULTY));
   }

   @Override
   public void addExtraItems(SettingsGroup settingsGroup, int screenIndex) {
      if (Settings.getAppSettings().versionCode != 33) settingsGroup.addItem(categoryItem);
   }

   /**
    * Keeps a game playable: pieces no larger than half the shorter side, and at least two pieces
    * left to place.
    */
   private void applyPieceLimits(JigsawGame game) {
      // Example: a 5x5 board with piece size 3 has side / 2 = 2, so the size drops to 2; that
      // gives (5/2)*(5/2) = 4 pieces and start pieces capped at 2. A side of 1 gives side / 2 = 0,
      // which Math.max raises to size 1.
      int side = Math.min(game.getCols(), game.getRows());
      if (game.getPieceSize() > side / 2) {
         game.setPieceSize(Math.max(1, side / 2));
      }
      int pieceSize = game.getPieceSize();
      int pieces = (game.getCols() / pieceSize) * (game.getRows() / pieceSize);
      // For a board of one or two pieces, pieces - 2 is zero or negative and the outer max clamps
      // start pieces to 0.
      game.setStartPieces(Math.max(0, Math.min(game.getStartPieces(), pieces - 2)));
   }

   public boolean isSwapOnSecondSelect() {
      return prefs.getBoolean(prefix + "preferences.swapOnSecondSelect", false);
   }

   public int getDefaultWordFontSize() {
      // SMALL_TABLET and LARGE_PHONE fall to the default of 21. applyDefaults stores the result
      // under PreferencesBase.getSettingsPrefix() rather than this screen's prefix.
      switch (AppHost.instance.getDisplay().screenSize) {
         case SMALL_PHONE:
            return 18;
         case LARGE_TABLET:
            return 28;
         default:
            return 21;
      }
   }

   @Override
   public String[] getDifficultyLabels() {
      String sizeLabel = Text.capitalize(AppHost.instance.getString(StatusCodes.PIECE_SIZE_LABEL) + ":");
      String startLabel = AppHost.instance.getString(StringIds.START_PIECES) + ":";

      String result[] = new String[pieceSizes.length];

      // This category check matches the one in createGame, so each label describes the game that
      // level would produce there.
      boolean isCustom = !prefs.getString(prefix + "preferences.categoryName", "All").equals("All");
      int[] sizes = isCustom ? categorySizes : pieceSizes;
      int[] startCounts = isCustom ? categoryStarts : startPieceCounts;
      for (int i = 0; i < pieceSizes.length; i++) {
         String pieceSize = Integer.toString(sizes[i]);
         String startPieces = Integer.toString(startCounts[i]);
         // Example: on a large phone without a category, level 3 gives the size label, then 3x3,
         // then the start label and 2.
         result[i] = sizeLabel + pieceSize + "x" + pieceSize + "  " + startLabel + "  " + startPieces;
      }

      return result;
   }

   public ContentItem createDefaultGame() {

      JigsawGame newGame = new JigsawGame();
      newGame.setDeviceType(AppHost.instance.getDisplay().screenSize);

      // Uses level 1 of the plain tables, never the category ones: on a large phone this gives a
      // 9x9 board, piece size 3, 1 start piece and regions 5.
      int n = counts[1];

      // The mistakes field holds the difficulty level here. createGame reads it back as the
      // level, and -1 marks a game not tied to a level.
      newGame.setMistakes(1);
      newGame.setCols(n);
      newGame.setRows(n);
      newGame.setPieceSize(pieceSizes[1]);
      newGame.setStartPieces(startPieceCounts[1]);
      newGame.setRegions(boardDimensionsByLevel[1]);

      return newGame;
   }

   @Override
   public HashMap getColorAliases() {
      // Adds two aliases to the map the superclass returns and hands that same map back.
      HashMap colorAliases = super.getColorAliases();
      colorAliases.put("dark_green", "green");
      colorAliases.put("grey", "chestnut");
      return colorAliases;
   }

   public Color getListBackground() {
      // backgroundColorPref is assigned by the SettingsScreen built in the field initializer, so
      // it is set before any call here.
      return backgroundColorPref.getColor(prefix + "preferences.listBackgroundColor");
   }

   @Override
   public app.settings.SettingsScreen getSettingsScreen() {
      // The settings page was opened: JigsawScreen.refreshState applies the settings on return.
      setInitialized(true);
      // Returns the one instance created with this object.
      return settingsScreen;
   }

   @Override
   public GameSettings loadCurrentGame() {
      JigsawGame settings = new JigsawGame();
      settings.setDeviceType(AppHost.instance.getDisplay().screenSize);

      super.loadGameFields(settings);

      // currentGame keys are ints read with defaults of 3 and 2, unlike the string preferences
      // createGame parses.
      settings.setPieceSize(prefs.getIntWithDefault(prefix + "currentGame.jigsawPieceSize", 3));
      settings.setStartPieces(prefs.getIntWithDefault(prefix + "currentGame.numOfStartPieces", 2));
      String categoryName = prefs.getString(prefix + "currentGame.categoryName", "All");
      // The stored name "All" maps to a null label2, the reverse of what saveCurrentGame does.
      settings.setLabel2(categoryName.equals("All") ? null : categoryName);
      return settings;
   }

   public boolean isCheckWordsEnabled() {
      return prefs.getBoolean(prefix + "preferences.checkWordsEnabled", true);
   }

   /**
    * Defaults to false when unset, though applyDefaults writes true on every screen size except
    * SMALL_PHONE.
    */
   public boolean isOffGridPiecesListEnabled() {
      return prefs.getBoolean(prefix + "preferences.offGridPiecesListEnabled", false);
   }

   public void setOffGridPiecesListEnabled(boolean enabled) {
      prefs.saveBoolean(prefix + "preferences.offGridPiecesListEnabled", enabled);
   }

   @Override
   public ContentItem createGame(boolean randomDifficulty) {
      boolean useCustom;
      GameSettings defaultGame = null;
      JigsawGame newGame;
      // A random game takes its level from createDefaultGame, which is fixed at level 1; otherwise
      // defaultGame stays null and is handed to fillGameSettings as null.
      if (randomDifficulty) {
         defaultGame = (JigsawGame) createDefaultGame();
      }

      newGame = new JigsawGame();
      newGame.setDeviceType(AppHost.instance.getDisplay().screenSize);
      
      super.fillGameSettings(newGame, defaultGame);

      newGame.setChecked(getAdvancedMode() == 1);

      if (randomDifficulty || getAdvancedMode() == 1) {
         int difficulty;

         if (randomDifficulty) {
            difficulty = defaultGame.getMistakes();
         } else {
            // The stored level indexes every table, so it must lie in 0 to 9.
            difficulty = Integer.valueOf(prefs.getString(prefix + "preferences.targetDifficulty", "1"));
         }

         useCustom = !prefs.getString(prefix + "preferences.categoryName", "All").equals("All");

         int n;
         // Example: on a tablet at level 4 without a category, n = 16, with piece size 4, no start
         // pieces and regions 6.
         if (useCustom) {
            n = categoryCounts[difficulty];
         } else {
            n = counts[difficulty];
         }

         newGame.setMistakes(difficulty);
         newGame.setCols(n);
         newGame.setRows(n);
         newGame.setPieceSize(useCustom ? categorySizes[difficulty] : pieceSizes[difficulty]);
         newGame.setStartPieces(useCustom ? categoryStarts[difficulty] : startPieceCounts[difficulty]);
         newGame.setRegions(boardDimensionsByLevel[difficulty]);
         // Here the limits apply unless versionCode is 33; the preference branch below does the
         // reverse. For the tablet level 4 game, side 16 keeps size 4, and 16 pieces leave start
         // pieces at 0.
         if (Settings.getAppSettings().versionCode != 33) applyPieceLimits(newGame);
      } else {
         int n;

         // Both values are parsed from strings; missing keys give piece size 3 and 3 start pieces,
         // unlike the 2 start pieces loadCurrentGame defaults to.
         n = Integer.valueOf(prefs.getString(prefix + "preferences.jigsawPieceSize", "3"));
         newGame.setPieceSize(n);
         n = Integer.valueOf(prefs.getString(prefix + "preferences.numOfStartPieces", "3"));
         newGame.setStartPieces(n);

         newGame.setMistakes(-1);

         int pieceSize = newGame.getPieceSize();
         int cols = newGame.getCols();
         int rows = newGame.getRows();

         // Round the board up to a multiple of the piece size, at least two pieces wide
         if (cols % pieceSize != 0 || (cols / pieceSize) < 2) {
            cols = cols / pieceSize;
            if (cols < 2) {
               if (pieceSize == 1) {
                  cols = 3;
               } else {
                  cols = pieceSize * 2;
               }
            } else {
               cols = cols * pieceSize;
            }
            newGame.setCols(cols);
         }

         // Rows follow the same rules as columns, on their own, so the board need not be square.
         if (rows % pieceSize != 0 || (rows / pieceSize) < 2) {
            rows = rows / pieceSize;
            if (rows < 2) {
               if (pieceSize == 1) {
                  rows = 3;
               } else {
                  rows = pieceSize * 2;
               }
            } else {
               rows = rows * pieceSize;
            }
            newGame.setRows(rows);
         }

         if (Settings.getAppSettings().versionCode == 33) {
            applyPieceLimits(newGame);
         }
      }

      // label carries the current language code.
      newGame.setLabel(LanguageManager.currentLangCode());

      return newGame;
   }

   @Override
   public void saveCurrentGame(ContentItem game, ItemProgress progress) {
      super.saveCurrentGame(game, progress);

      JigsawGame settings = (JigsawGame) game;
      // Mirrors loadCurrentGame: ints under currentGame, and a null label2 stored as "All".
      prefs.setInt(prefix + "currentGame.jigsawPieceSize", settings.getPieceSize());
      prefs.setInt(prefix + "currentGame.numOfStartPieces", settings.getStartPieces());
      String categoryName = settings.getLabel2() != null ? settings.getLabel2() : "All";
      prefs.putString(prefix + "currentGame.categoryName", categoryName);
      prefs.commit();
   }

   @Override
   public void applyDefaults() {
      super.applyDefaults();

      // super.saveGame is called directly, so this class's saveGame override does not write the
      // piece preferences; the lines below write them instead.
      JigsawGame newGame = (JigsawGame) createDefaultGame();
      super.saveGame(newGame);

      AssetCache.getInstance().clear();

      int fontSize = getDefaultWordFontSize();

      DeviceInfo deviceInfo = AppHost.instance.getDisplay();

      // The off-grid list starts enabled on every screen size except SMALL_PHONE.
      prefs.setBoolean(prefix + "preferences.offGridPiecesListEnabled", deviceInfo.screenSize != DeviceInfo.ScreenSize.SMALL_PHONE);
      prefs.putString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", Integer.toString(fontSize));

      prefs.putString(prefix + "preferences.jigsawPieceSize", Integer.toString(newGame.getPieceSize()));

      prefs.setBoolean(prefix + "preferences.checkWordsEnabled", true);
      prefs.putString(prefix + "preferences.numOfStartPieces", Integer.toString(newGame.getStartPieces()));
      // The word difficulty default is the level-1 regions value, 5 from
      // BOARD_DIMENSIONS_BY_LEVEL.
      prefs.putString(prefix + "preferences.wordDifficulty", Integer.toString(newGame.getRegions()));

      prefs.commit();
   }

   @Override
   public int getWordFontSize() {
      // Reads the shared key that applyDefaults writes; "15" applies only when that key is
      // missing.
      return Integer.parseInt(prefs.getString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "15"));
   }

   public class SettingsScreen extends app.settings.SettingsScreen {
      public SettingsScreen() {
         // This runs from the settingsScreen field initializer while JigsawSettings is still being
         // constructed, so the level tables are still unassigned at this point.
         registerScreen(this, true);

         SettingsGroup mainGroup = new SettingsGroup(StringIds.CATEGORY_GROUP);

         categoryList = new SortableList();
         // categoryList and categoryItem are inherited; addPreferenceItems and addExtraItems add
         // this same categoryItem to their groups.
         categoryItem = new SettingsValue(WordStrings.CATEGORY_NAME, prefix + "preferences.categoryName",
               categoryList);
         addCategoryItems(mainGroup);
         addGroup(mainGroup);

         SettingsGroup settings = new SettingsGroup(StringIds.SETTINGS_GROUP);
         addSettingsItems(settings);

         settings.addItem(new SettingsValue(StatusCodes.CHECK_WORDS_ENABLED, prefix + "preferences.checkWordsEnabled",
                 new ToggleSetting()));

         SortableList fontSizes = new SortableList(gridSizes);
         settings.addItem(new SettingsValue(WordStrings.WORD_FONT_SIZE, PreferencesBase.getSettingsPrefix() +
                 "preferences.wordFontSize", fontSizes));

         settings.addItem(new SettingsValue(StatusCodes.OFF_GRID_PIECES_LIST_ENABLED, prefix + "preferences.offGridPiecesListEnabled",
                 new ToggleSetting()));

         settings.addItem(new SettingsValue(StatusCodes.SWAP_ON_SECOND_SELECT, prefix + "preferences.swapOnSecondSelect",
                 new ToggleSetting()));

         settings.addItem(new SettingsValue(StringIds.SELECTED_FONT, PreferencesBase.getSettingsPrefix() +
                 "preferences.selectedFont", new FontPicker()));

         addTrailingItems(settings);

         backgroundColorPref = ColorOptionFactory.create();
         settings.addItem(new SettingsValue(StringIds.LIST_BACKGROUND_COLOR, prefix + "preferences.listBackgroundColor",
                 backgroundColorPref));

         settings.addItem(new SettingsValue(StringIds.HIDE_CLOCK, PreferencesBase.getSettingsPrefix() +
                 "preferences.hideClock", new ToggleSetting()));
         // The auto-login option appears only with the Google login provider and a versionCode
         // other than 33.
         if (Settings.loginProvider == LoginProvider.GOOGLE && Settings.getAppSettings().versionCode != 33) {
            settings.addItem(new SettingsValue(StringIds.GOOGLE_PLUS_AUTO_LOGIN, PreferencesBase.getSettingsPrefix() +
                    "preferences.googlePlusAutoLogin", new ToggleSetting()));
         }

         addPreferenceGroup(settings);

         addGroup(settings);

         onScreenCreated(this);
      }
   }
}
