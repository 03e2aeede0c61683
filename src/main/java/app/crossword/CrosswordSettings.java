/*
 * Holds the per-slot crossword preferences, read and written through prefs under keys built from
 * prefix, or from the shared settings prefix for app-wide options. createDefaultGame picks a grid
 * size by app id and screen size, and getSizes, createGame and setDefaultPrefs all build on it.
 * createGame fills a puzzle from the saved choices or from the default game, and saveGame writes a
 * chosen game back. initialize writes defaults when the slot has no advancedMode key and then runs
 * one-time migrations, each guarded by its own stored flag or missing key. PreferencesPage builds
 * the settings screen and fills backgroundColors and the clue-kind list used later.
 */
package app.crossword;

import app.advert.AppHost;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.book.ContentItem;
import app.book.GenreCatalog;
import app.book.ItemProgress;
import app.config.AppSettings;
import app.core.AssetCache;
import app.config.LoginProvider;
import app.settings.Settings;
import app.crossword.grid.Category;
import app.crossword.grid.GameSettings;
import app.crossword.grid.GridCell;
import app.crossword.grid.PreferenceScreen;
import app.crossword.grid.PuzzleGrid;
import app.crosswordres.CrosswordStrings;
import app.dictionary.Dictionary;
import app.graphics.Color;
import app.gridres.GridStrings;
import app.keyboard.KeyboardPositions;
import app.lang.AlphabetMap;
import app.lang.LanguageManager;
import app.settings.ColorOptionFactory;
import app.settings.FontPicker;
import app.settings.MultiSelectList;
import app.settings.PreferenceDefaults;
import app.settings.PreferencesBase;
import app.settings.SettingsGroup;
import app.settings.SettingsScreen;
import app.settings.SettingsValue;
import app.settings.SortableList;
import app.settings.TextSize;
import app.settings.ToggleSetting;

import java.util.Arrays;

public class CrosswordSettings extends PreferenceScreen {
	/**
	 * Grid side for each difficulty index on tablets. This table and phoneGridSizes both have ten
	 * entries lined up with difficultyLevels, and the constructor puts one of them into counts.
	 */
	private static final int[] tabletGridSizes = new int[] { 8, 11, 13, 13, 13, 13, 13, 15, 13, 15 };
	private static final int[] phoneGridSizes = new int[] { 7, 11, 13, 13, 13, 13, 15, 15, 16, 18 };
	/**
	 * Twenty-three flags, all true, passed to setAnswered for default and target-difficulty games.
	 */
	public static final boolean[] genreFlags = new boolean[] { true, true, true, true, true, true, true, true, true, true, true, true, true,
			true, true, true, true, true, true, true, true, true, true };
	/**
	 * Seed for each of the ten difficulty indexes. Seeds 5 and 6 each appear twice, so two indexes
	 * can share a seed and differ only by grid size: on a phone, index 8 gives seed 6 with side 16
	 * and index 9 gives seed 6 with side 18.
	 */
	public static final int[] difficultyLevels = new int[] { -1, 0, 1, 2, 3, 4, 5, 5, 6, 6 };

	/**
	 * Filled by the PreferencesPage constructor; getListBackgroundColor resolves the stored colour
	 * through it.
	 */
	private ColorOptionFactory backgroundColors;

	/**
	 * Built during field initialization, after super(prefix) and before the constructor body. So
	 * prefix is already set but counts is not yet. Building it also fills
	 * backgroundColors, which getListBackgroundColor depends on.
	 */
	private SettingsScreen preferencesPage = new PreferencesPage();
	/**
	 * Created in initKindsPreference. loadClueTexts relabels it, so that method must not run
	 * before initKindsPreference.
	 */
	private MultiSelectList clueKinds;
	/**
	 * Stays null until initKindsPreference runs, and addPreferenceItems adds it only when advanced
	 * settings are on.
	 */
	private SettingsValue kindsPreference;
	/** The kind of crossword this slot plays (the hub sets it). */
	private Category category = Category.ENGLISH;

	public CrosswordSettings(String prefix) {
		super(prefix);
		// Chosen after super(prefix), so the table follows the device class. It is the base for
		// getSizes and for the target-difficulty grid in createGame.
		counts = Settings.getAppSettings().isTablet() ? tabletGridSizes : phoneGridSizes;
	}

	/**
	 * Init default grid generation preferences
	 *
	 */
	public void initDefaultGridPrefs() {
		// The generation type is written only when absent, but the fetch count is always
		// overwritten with 500. Because initialize calls this after setDefaultPrefs, it also
		// replaces the 50 that setDefaultPrefs writes.
		if (prefs.getString(this.prefix + "preferences.gridGenerationType", null) == null) {
			prefs.putString(this.prefix + "preferences.gridGenerationType", "0");
		}
		prefs.putString(this.prefix + "preferences.numberOfMatchesToFetch", "500");
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	/** The compact, arrow and US kinds make their own grid size (createDefaultGame) at every level. */
	@Override
	public int[] getSizes() {
		// Only non-English kinds ask createDefaultGame for a side; English, or a side of 0, keeps
		// the device table. For example, a non-English slot with app id 25 on a large phone gets 9
		// in every entry.
		int side = category != Category.ENGLISH ? ((CrosswordPuzzle) createDefaultGame()).getCols() : 0;
		if (side == 0) {
			return counts;
		}
		// Same length as counts, so the indexes stay aligned with difficultyLevels.
		int[] sizes = new int[counts.length];
		Arrays.fill(sizes, side);
		return sizes;
	}

	public void setGridSizeIndex(int gridSizeIndex) {
		prefs.putString(this.prefix + "preferences.gridSizeIndex", Integer.toString(gridSizeIndex));
	}

	public void loadClueTexts(Dictionary dictionary) {
		// Entry 0 keeps its fixed title and only entries 1 to 103 are relabelled; clueKinds must
		// already exist, so initKindsPreference has to run first.
		for (int i = 1; i <= 103; ++i) {
			String sClue = dictionary.getListEntry(i);
			clueKinds.setItemTitle(i, sClue);
		}
	}

	@Override
	public GameSettings saveGame(GameSettings game) {
		super.saveGame(game);
		// The generation type is stored as the game's category ordinal, for done games too.
		prefs.setString(prefix + "preferences.gridGenerationType", Integer.toString(game.getLanguage().ordinal()));

		// Per-game choices are written only for games not yet done; a done game leaves them as
		// they were.
		if (!game.isDone()) {
			CrosswordPuzzle puzzle = (CrosswordPuzzle) game;

			// Difficulty is stored as the game's seed, which getDifficulty reads back.
			prefs.setString(prefix + "preferences.difficulty", Integer.toString(game.getSeed()));
			prefs.saveBoolean(prefix + "preferences.showAnswerAnagram", puzzle.isLocked2());
			// Clue type is stored 1-based here, and getClueType subtracts one. This differs from
			// the 0-based currentGame copy that saveCurrentGame writes.
			prefs.setString(prefix + "preferences.crosswordClueType", Integer.toString(puzzle.getFilter().ordinal() + 1));
			prefs.putString(prefix + "preferences.selectedGenres", puzzle.getTitle());
			// The size list names the level and size of a game loaded, so the options it makes are
			// the game's own (the lowest such level).
			int[] sizes = getSizes();
			// Example: a phone game with seed 5 and 15 columns matches index 6 before index 7. If
			// nothing matches, the size index stays unchanged.
			for (int i = 0; i < sizes.length; i++) {
				if (difficultyLevels[i] == game.getSeed() && sizes[i] == game.getCols()) {
					setSizeIndex(i);
					break;
				}
			}
		}

		// One commit covers both the base-class writes and the ones above.
		prefs.commit();
		return game;
	}

	/**
	 * Check if should use QWERTY instead of locale specific keyboard, if possible.
	 *
	 * @return boolean
	 */
	public boolean useQwertyIfPossible() {
		// Read under the shared settings prefix, so the choice applies to every slot;
		// migrateKeyboardType may set it.
		return prefs.getBoolean(PreferencesBase.getSettingsPrefix() + "preferences.useQwertyIfPossible", false);
	}

	@Override
	public void initialize() {
		setInitialized(isInitialDefaultParamsSet());
		// A missing advancedMode key marks a fresh slot. setDefaultPrefs also writes every flag
		// and key the migrations below check, so on a fresh slot those migrations change nothing.
		if (prefs.getString(this.prefix + "preferences.advancedMode", null) == null) {
			this.setDefaultPrefs();
		}

		this.initDefaultGridPrefs();
		this.migrateGenres();
		this.migrateGridZoomMode();
		this.migrateClueDisplayMode();
		this.migrateAnagramSetting();
		this.migrateKeyboardType();
	}

	@Override
	public void addPreferenceItems(SettingsGroup group, int pageNum) {
		AppSettings mainSettings = Settings.getAppSettings();
		AppSettings settings = Settings.getAppSettings();

		// App id 29 gets a game-source choice and column and row pickers instead of the base
		// items. Its difficulty list also comes from buildOrder(false) rather than defaultOrder.
		if (mainSettings.appId == 29) {
			// add game source
			group.addItem(new SettingsValue(CrosswordStrings.GAME_SOURCE_TITLE, prefix + "preferences.gameSource", GridGenerationType.generationTypeLabels));
			addGridDimensionItems(group);
		} else {
			addBaseItems(group);
		}

		// add default game difficulty items
		if (mainSettings.appId == 29) {
			group.addItem(new SettingsValue(StringIds.DIFFICULTY_TITLE, prefix + "preferences.difficulty", PreferenceDefaults.buildOrder(false)));
		} else {
			// App id 33 gets no locale item.
			if (settings.appId != 33) {
				createLocaleItem(group);
			}
			group.addItem(new SettingsValue(StringIds.DIFFICULTY_TITLE, prefix + "preferences.difficulty", PreferenceDefaults.defaultOrder));
		}
		group.addItem(new SettingsValue(CrosswordStrings.ANAGRAM_TITLE, prefix + "preferences.showAnswerAnagram", new ToggleSetting()));
		group.addItem(new SettingsValue(CrosswordStrings.CLUE_TYPE_TITLE, prefix + "preferences.crosswordClueType", ClueFilter.options));

		if (mainSettings.appId != 29) {
			// Every app except 29 gets the genre list. App 33 uses the alternate title, and the
			// list allows at most 12 picks for app 27 and 6 for the others.
			SettingsValue genrePref = GenreCatalog.loadGenres(true, settings.appId == 33 ? CrosswordStrings.GENRE_TITLE_ALT : CrosswordStrings.GENRE_TITLE, this);
			group.addItem(genrePref);
			MultiSelectList list = (MultiSelectList) genrePref.getType();
			int maxGenres = mainSettings.appId == 27 ? 12 : 6;
			list.setMaxSelections(maxGenres);
		}

		// The page constructor calls initKindsPreference first, so kindsPreference is set by the
		// time it is added here.
		if (Settings.advancedEnabled) {
			group.addItem(kindsPreference);
		}
	}

	@Override
	public void addExtraItems(SettingsGroup group, int pageNum) {
		AppSettings settings = Settings.getAppSettings();

		// Same app-33 exclusion as in addPreferenceItems.
		if (settings.appId != 33) {
			createLocaleItem(group);
		}
	}

	public void addGridDimensionItems(SettingsGroup group) {
		// Columns and rows share one option list running from 3 to 8.
		SortableList gridSizeList = new SortableList(new int[] { 3, 4, 5, 6, 7, 8 });
		group.addItem(new SettingsValue(GridStrings.NUM_OF_COLS_TITLE, prefix + "preferences.numOfCols", gridSizeList));
		group.addItem(new SettingsValue(GridStrings.NUM_OF_ROWS_TITLE, prefix + "preferences.numOfRows", gridSizeList));
	}

	/**
	 * Clear user letters for current grid. Indices are set to -1.
	 *
	 * @param grid
	 */
	public void clearUserLetters(PuzzleGrid grid) {
		// Every cell's key is set to -1, the value restoreUserLetterIndex treats as no letter.
		// Each key is named by the cell's own column and row fields.
		for (int column = 0; column < grid.getWidth(); column++) {
			for (int row = 0; row < grid.getHeight(); row++) {
				GridCell square = grid.getColumns()[row].cells[column];
				prefs.setIntValue(prefix + "userLetterIndex." + square.column + "." + square.row, -1);
			}
		}
		// A single commit is made after all cells are written.
		prefs.commit();
	}

	@Override
	public String[] getDifficultyLabels() {
		// One label per difficulty index, each wrapped as "(name) "; seeds that repeat give
		// repeated labels.
		String[] labels = new String[10];

		for (int i = 0; i < 10; ++i) {
			int resId = PreferenceDefaults.resourceForIndex(difficultyLevels[i]);
			String label = AppHost.instance.getString(resId);
			labels[i] = "(" + label + ") ";
		}
		return labels;
	}

	public void initKindsPreference() {
		// populate clue kinds
		clueKinds = new MultiSelectList();
		// Single selection, so the choice is either 0 (all kinds) or exactly one kind.
		clueKinds.setMaxSelections(1);

		// Item 0, with value "0", stands for all kinds; getSelectedKinds turns a stored value
		// starting with "0" into null.
		clueKinds.addResourceItemWithTitle(0, "0", "ALL");

		// Items 1 to 103 take their titles from resources here, and loadClueTexts can later
		// replace them with dictionary entries.
		for (int i = 1; i <= 103; ++i) {
			clueKinds.addResourceItem(i, Integer.toString(i));
		}
		// Keyed under the shared settings prefix, so every slot shares one clue-kind choice.
		kindsPreference = new SettingsValue(CrosswordStrings.KINDS_TITLE, PreferencesBase.getSettingsPrefix() + "preferences.selectedKinds", clueKinds);

		// init defaults
		if (prefs.getString(PreferencesBase.getSettingsPrefix() + "preferences.selectedKinds", null) == null) {
			prefs.putString(PreferencesBase.getSettingsPrefix() + "preferences.selectedKinds", "0");
		}
	}

	public void removeUserLetterIndex(GridCell square) {
		// -1 marks the cell as empty, as clearUserLetters does.
		prefs.setInt(prefix + "userLetterIndex." + square.column + "." + square.row, -1);
	}

	@Override
	public SettingsScreen getSettingsScreen() {
		return preferencesPage;
	}

	public boolean isJumpFilledSquares() {
		return prefs.getBoolean(prefix + "preferences.jumpFilledSquares", true);
	}

	public ClueDisplayMode getClueDisplayMode() {
		// Stored 1-based, so the default "1" gives the first ClueDisplayMode value; a stored 0, or
		// a value past the enum length, throws.
		return ClueDisplayMode.values()[Integer.parseInt(prefs.getString(prefix + "preferences.clueDisplayMode", "1")) - 1];
	}

	public class PreferencesPage extends SettingsScreen {
		public PreferencesPage() {
			// For app id 29 the trial-expired page is kept, and haveNoClock forces the basic
			// clue-display options and drops the Google auto-login item.
			boolean haveNoClock = false;
			boolean removeTrialExpiredPage = true;

			AppSettings mainSettings = Settings.getAppSettings();

			if (mainSettings.appId == 29) {
				removeTrialExpiredPage = false;
				haveNoClock = true;
			}
			registerScreen(this, removeTrialExpiredPage);

			int groupTitle = StringIds.GROUP_TITLE;
			if (Settings.getAppSettings().appId == 29) {
				groupTitle = CrosswordStrings.PAGE_TITLE_ALT;
			}
			SettingsGroup group = new SettingsGroup(groupTitle);

			// init kinds first
			initKindsPreference();
			addCategoryItems(group);

			addGroup(group);

			group = new SettingsGroup(StringIds.DISPLAY_GROUP_TITLE);
			addGroup(group);

			SortableList gridSizeList = new SortableList(gridSizes);
			SortableList keyboardSizeList = new SortableList(new int[] { 10, 12, 14, 16, 18, 20, 22, 24, 28, 30, 32, 36, 40, 45, 50, 60 });

			// Reads as (tablet and not app 27) or app 29: only those get the basic clue-display
			// options, while phones and app-27 tablets get the extended ones.
			if (Settings.getAppSettings().isTablet() && mainSettings.appId != 27 || haveNoClock) {
				// basic options
				group.addItem(new SettingsValue(CrosswordStrings.CLUE_DISPLAY_TITLE, prefix + "preferences.clueDisplayMode", ClueDisplayMode.basicOptions));
			} else {
				// extended options
				group.addItem(new SettingsValue(CrosswordStrings.CLUE_DISPLAY_TITLE, prefix + "preferences.clueDisplayMode", ClueDisplayMode.extendedOptions));
			}
			group.addItem(new SettingsValue(CrosswordStrings.GRID_ZOOM_TITLE, prefix + "preferences.gridZoomMode", GridZoomMode.zoomModeLabels));
			addSettingsItems(group);

			group.addItem(new SettingsValue(StringIds.FONT_TITLE, PreferencesBase.settingsPrefix + "preferences.selectedFont", new FontPicker()));
			group.addItem(new SettingsValue(GridStrings.WORD_FONT_SIZE_TITLE, PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", gridSizeList));
			group.addItem(new SettingsValue(GridStrings.GRID_NUMBERS_TITLE, prefix + "preferences.gridNumbersSize", TextSize.sizeOptions));
			group.addItem(new SettingsValue(GridStrings.LANDSCAPE_KEYBOARD_TITLE, prefix + "preferences.landscapeKeyboardPosition", KeyboardPositions.OPTIONS));
			group.addItem(new SettingsValue(StringIds.KEYBOARD_SIZE_TITLE, prefix + "preferences.keyboardSize", keyboardSizeList));
			group.addItem(new SettingsValue(StringIds.KEYBOARD_UPPERCASE_TITLE, PreferencesBase.settingsPrefix + "preferences.keyboardUppercase", new ToggleSetting()));
			group.addItem(new SettingsValue(CrosswordStrings.USE_QWERTY_TITLE, PreferencesBase.settingsPrefix + "preferences.useQwertyIfPossible", new ToggleSetting()));
			group.addItem(new SettingsValue(CrosswordStrings.JUMP_FILLED_TITLE, prefix + "preferences.jumpFilledSquares", new ToggleSetting()));
			addTrailingItems(group);
			// The same factory offers the colour choices here and later resolves the stored choice
			// in getListBackgroundColor.
			backgroundColors = ColorOptionFactory.create();
			group.addItem(new SettingsValue(StringIds.LIST_BACKGROUND_TITLE, prefix + "preferences.listBackgroundColor", backgroundColors));

			group.addItem(new SettingsValue(StringIds.HIDE_CLOCK_TITLE, PreferencesBase.settingsPrefix + "preferences.hideClock", new ToggleSetting()));

			// Offered only with the Google login provider, and never for app ids 29 or 33.
			if (Settings.loginProvider == LoginProvider.GOOGLE && !haveNoClock && Settings.getAppSettings().appId != 33) {
				group.addItem(new SettingsValue(StringIds.GOOGLE_AUTO_LOGIN_TITLE, PreferencesBase.getSettingsPrefix() + "preferences.googlePlusAutoLogin", new ToggleSetting()));
			}

			addPreferenceGroup(group);
			onScreenCreated(this);
		}
	}

	public ContentItem createDefaultGame() {
		// create default game
		CrosswordPuzzle puzzle = new CrosswordPuzzle();
		int currentAppId = Settings.getAppSettings().appId;
		// Grid side by app id and screen size (large tablet, small tablet, large phone, small
		// phone). App 25 uses 11, 11, 9 and 8 squares; app 27 uses 11x10, 11x11, 9x9 and 7x6; app
		// 29 uses 8x8 on every screen; other apps use 13, 13, 11 and 8.
		if (currentAppId == 25) {
			// compact grid sizes
			switch (AppHost.instance.getDisplay().screenSize) {
			case LARGE_TABLET:
				// tablet
				puzzle.setCols(11);
				puzzle.setRows(11);
				break;

			case SMALL_TABLET:
				puzzle.setCols(11);
				puzzle.setRows(11);
				break;

			case LARGE_PHONE:
				// phone
				puzzle.setCols(9);
				puzzle.setRows(9);
				break;

			case SMALL_PHONE:
				puzzle.setCols(8);
				puzzle.setRows(8);
				break;
			}
		} else if (currentAppId == 27) {
			switch (AppHost.instance.getDisplay().screenSize) {
			case LARGE_TABLET:
				// tablet
				puzzle.setCols(11);
				puzzle.setRows(10);
				break;

			case SMALL_TABLET:
				puzzle.setCols(11);
				puzzle.setRows(11);
				break;

			case LARGE_PHONE:
				// phone
				puzzle.setCols(9);
				puzzle.setRows(9);
				break;

			case SMALL_PHONE:
				puzzle.setCols(7);
				puzzle.setRows(6);
				break;
			}
		} else if (currentAppId == 29) {
			switch (AppHost.instance.getDisplay().screenSize) {
			case LARGE_TABLET:
				// tablet
				puzzle.setCols(8);
				puzzle.setRows(8);
				break;

			case SMALL_TABLET:
				puzzle.setCols(8);
				puzzle.setRows(8);
				break;

			case LARGE_PHONE:
				// phone
				puzzle.setCols(8);
				puzzle.setRows(8);
				break;

			case SMALL_PHONE:
				puzzle.setCols(8);
				puzzle.setRows(8);
				break;
			}
		} else {
			switch (AppHost.instance.getDisplay().screenSize) {
			case LARGE_TABLET:
				puzzle.setCols(13);
				puzzle.setRows(13);
				break;

			case SMALL_TABLET:
				puzzle.setCols(13);
				puzzle.setRows(13);
				break;

			case LARGE_PHONE:
				puzzle.setCols(11);
				puzzle.setRows(11);
				break;

			case SMALL_PHONE:
				puzzle.setCols(8);
				puzzle.setRows(8);
				break;
			}
		}

		// Shared defaults: normal clues, seed 0, no anagram, every genre flag set, and the default
		// genre list, which leaves out 5 and 14.
		puzzle.setFilter(ClueFilter.Normal);
		puzzle.setSeed(0);
		puzzle.setLocked2(false);
		puzzle.setAnswered(genreFlags);
		puzzle.setTitle("1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22");
		// Only apps 25, 27 and 29 set a category here; other apps keep whatever a new
		// CrosswordPuzzle holds.
		if (currentAppId == 25) {
			puzzle.setLanguage(Category.COMPACT);
		} else if (currentAppId == 27) {
			puzzle.setLanguage(Category.ARROW);
		} else if (currentAppId == 29) {
			puzzle.setLanguage(Category.US);
		}
		return puzzle;
	}

	@Override
	public ContentItem createGame(boolean freshPuzzle) {
		CrosswordPuzzle defaultGame;
		// The default game is built only for fresh puzzles, and the non-advanced branch below
		// reads it only in that case.
		if (freshPuzzle) {
			defaultGame = (CrosswordPuzzle) createDefaultGame();
		} else {
			defaultGame = null;
		}

		CrosswordPuzzle game = new CrosswordPuzzle();
		super.fillGameSettings(game, defaultGame);
		// The slot's category replaces whatever fillGameSettings put in.
		game.setLanguage(category);

		// In puzzle mode 1, targetDifficulty is the index into difficultyLevels and
		// counts; outside 0..9 it throws. For example, "1" gives seed 0 and an 11x11 grid
		// on either device class.
		if (getAdvancedMode() == 1) {
			// game created from target difficulty
			int difficultyComboVal = Integer.valueOf(prefs.getString(prefix + "preferences.targetDifficulty", "1"));
			// Example on a phone: target "8" gives seed 6 and a 16x16 grid, and target "0" gives
			// seed -1 and a 7x7 grid.
			game.setSeed(difficultyLevels[difficultyComboVal]);
			game.setCols(counts[difficultyComboVal]);
			game.setRows(counts[difficultyComboVal]);
			// The compact, arrow and US kinds keep their own grid size (createDefaultGame).
			CrosswordPuzzle kindGame = category != Category.ENGLISH ? (CrosswordPuzzle) createDefaultGame() : null;
			if (kindGame != null && kindGame.getCols() > 0) {
				// Rows also come from the default game, so app-27 kinds can be non-square, for
				// example 7x6 on a small phone.
				game.setCols(kindGame.getCols());
				game.setRows(kindGame.getRows());
			}
			game.setLocked2(false);
			game.setFilter(ClueFilter.Normal);
			game.setAnswered(genreFlags);
			game.setTitle("1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22");
		} else {
			// Fresh puzzles copy the default game's choices; otherwise the saved preferences are
			// read, and the genre-list default matches createDefaultGame.
			if (freshPuzzle) {
				game.setSeed(defaultGame.getSeed());
				game.setLocked2(defaultGame.isLocked2());
				game.setFilter(defaultGame.getFilter());
				game.setAnswered(defaultGame.getAnswered());
				game.setTitle(defaultGame.getTitle());
			} else {
				game.setSeed(this.getDifficulty());
				game.setLocked2(this.isShowAnswerAnagram());
				game.setFilter(this.getClueType());
				game.setAnswered(this.getSelectedGenres());
				game.setTitle(prefs.getString(prefix + "preferences.selectedGenres", "1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22"));
			}
		}

		ClueFilter filter = game.getFilter();
		Category language = game.getLanguage();
		game.setLabel(LanguageManager.currentLangCode());

		// Same bonus rule as loadCurrentGame. Because the first test wins, a compact game with
		// straight-only clues gets 0.
		if (language == Category.US || filter == ClueFilter.StraightOnly || language == Category.ARROW) {
			game.setBonus(0);
		} else if (language == Category.COMPACT) {
			game.setBonus(1);
		} else {
			game.setBonus(3);
		}

		if (Settings.advancedEnabled) {
			int[] selectedKinds = getSelectedKinds();
			// With no kind choice (null from getSelectedKinds) the game stays unlocked. A list of
			// kinds is set as highlighted cells and locks the game.
			game.setLocked(false);
			if (selectedKinds != null) {
				game.setHighlightedCells(selectedKinds);
				game.setLocked(true);
			}
		}

		return game;
	}

	public int getDifficulty() {
		// Returns the stored seed, defaulting to "0"; migrateAnagramSetting reads it to test for
		// -1.
		return Integer.parseInt(prefs.getString(this.prefix + "preferences.difficulty", "0"));
	}

	@Override
	public boolean[] getSelectedGenres() {
		boolean[] answeredFlags = super.getSelectedGenres();
		// Flag 14 is forced on regardless of what is stored, even though the default genre list
		// omits 14.
		answeredFlags[14] = true;
		return answeredFlags;
	}

	@Override
	public void saveCurrentGame(ContentItem game, ItemProgress progress) {
		super.saveCurrentGame(game, progress);
		CrosswordPuzzle crosswordGame = (CrosswordPuzzle) game;
		// The currentGame keys hold the game in progress, separate from the preferences keys that
		// saveGame writes. The clue type here is the raw ordinal.
		prefs.setString(prefix + "currentGame.difficulty", Integer.toString(crosswordGame.getSeed()));
		prefs.setBoolean(prefix + "currentGame.showAnswerAnagram", crosswordGame.isLocked2());
		prefs.setString(prefix + "currentGame.crosswordClueType", Integer.toString(crosswordGame.getFilter().ordinal()));
		prefs.setString(prefix + "currentGame.selectedGenres", crosswordGame.getTitle());
		prefs.commit();
	}

	public GridZoomMode getGridZoomMode() {
		// Stored 1-based to match the zoomModeLabels values, so the default "2" gives DisplayAll.
		return GridZoomMode.values()[Integer.parseInt(prefs.getString(prefix + "preferences.gridZoomMode", "2")) - 1];
	}

	public void setDefaultPrefs() {
		// The default game supplies the clue type and seed written below, and the asset cache is
		// cleared along with the reset.
		CrosswordPuzzle game = (CrosswordPuzzle) createDefaultGame();
		super.applyDefaults(game);
		// clear cache
		AssetCache.getInstance().clear();

		DeviceInfo info = AppHost.instance.getDisplay();
		// Per screen size: numbers size is 1 on tablets and 2 on phones, word font is 28, 20, 18
		// and 18, and keyboard size is 32, 28, 24 and 18. Small phones also set target difficulty
		// 0, which means seed -1 and the first size in counts.
		switch (info.screenSize) {
		case LARGE_TABLET:
			// tablet
			prefs.setString(prefix + "preferences.gridNumbersSize", "1");
			prefs.setString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "28");
			prefs.setString(prefix + "preferences.keyboardSize", "32");
			break;
		case SMALL_TABLET:
			prefs.setString(prefix + "preferences.gridNumbersSize", "1");
			prefs.setString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "20");
			prefs.setString(prefix + "preferences.keyboardSize", "28");
			break;
		case LARGE_PHONE:
			// phone
			prefs.setString(prefix + "preferences.gridNumbersSize", "2");
			prefs.setString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "18");
			prefs.setString(prefix + "preferences.keyboardSize", "24");
			break;
		case SMALL_PHONE:
			prefs.setString(prefix + "preferences.gridNumbersSize", "2");
			prefs.setString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "18");
			prefs.setString(prefix + "preferences.keyboardSize", "18");
			prefs.setString(prefix + "preferences.targetDifficulty", "0");
			break;
		}

		// The clue type is written 1-based, matching getClueType.
		prefs.setString(prefix + "preferences.crosswordClueType", Integer.toString(game.getFilter().ordinal() + 1));
		prefs.setString(prefix + "preferences.difficulty", Integer.toString(game.getSeed()));
		prefs.setBoolean(prefix + "preferences.foreignGenreAdded", true);
		prefs.setString(prefix + "preferences.selectedGenres", "1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22");
		prefs.setBoolean(prefix + "preferences.foreignGenreAdded", true);
		prefs.setBoolean(prefix + "preferences.newGenresAdded", true);
		prefs.setString(prefix + "preferences.clueDisplayMode", "1");
		prefs.setString(prefix + "preferences.gridZoomMode", "2");
		prefs.setBoolean(prefix + "preferences.jumpFilledSquares", true);
		prefs.setBoolean(PreferencesBase.settingsPrefix + "preferences.keyboardUppercase", true);
		prefs.setBoolean(PreferencesBase.settingsPrefix + "preferences.anagramMigrationDone", true);
		prefs.setString(prefix + "preferences.numberOfMatchesToFetch", "50");
		prefs.setString(prefix + "preferences.numOfColumns", "3");
		prefs.saveBoolean(PreferencesBase.getSettingsPrefix() + "preferences.keyBoardMigrationDone", true);
		prefs.setString(prefix + "preferences.landscapeKeyboardPosition", "4");
		// App id 29 hides the clock by default.
		if (Settings.getAppSettings().appId == 29) {
			prefs.setBoolean(PreferencesBase.getSettingsPrefix() + "preferences.hideClock", true);
		}
		prefs.commit();
	}

	public TextSize getTextSize() {
		// Stored 1-based, so "2" (the phone default) gives the second TextSize value.
		return TextSize.values()[Integer.parseInt(prefs.getString(prefix + "preferences.gridNumbersSize", "2")) - 1];
	}

	public int getKeyboardSize() {
		// The default of 24 matches the large-phone value that setDefaultPrefs writes.
		return Integer.parseInt(prefs.getString(prefix + "preferences.keyboardSize", "24"));
	}

	public int getLandscapeKeyboardPosition() {
		// The read default is 3, while setDefaultPrefs writes 4.
		return Integer.parseInt(prefs.getString(prefix + "preferences.landscapeKeyboardPosition", "3"));
	}

	public Color getListBackgroundColor() {
		return backgroundColors.getColor(prefix + "preferences.listBackgroundColor");
	}

	@Override
	public CrosswordPuzzle loadCurrentGame() {
		CrosswordPuzzle game = new CrosswordPuzzle();
		// Reads the currentGame keys that saveCurrentGame writes; the category comes from the
		// slot, not from storage.
		super.loadGameFields(game);
		game.setLanguage(category);

		game.setSeed(Integer.parseInt(prefs.getString(prefix + "currentGame.difficulty", "1")));
		game.setLocked2(prefs.getBoolean(prefix + "currentGame.showAnswerAnagram", false));
		// Clue type is read as a raw 0-based ordinal, matching saveCurrentGame.
		game.setFilter(ClueFilter.values()[Integer.parseInt(prefs.getString(prefix + "currentGame.crosswordClueType", "0"))]);
		game.setTitle(prefs.getString(prefix + "currentGame.selectedGenres", "1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22"));
		// The 22 flags are parsed from the stored genre list.
		game.setAnswered(parseGenreFlags(game.getTitle(), 22));

		ClueFilter filter = game.getFilter();
		Category language = game.getLanguage();

		// The bonus is 0 for US, straight-only or arrow games, 1 for compact and 3 for every other category.
		if (language == Category.US || filter == ClueFilter.StraightOnly) {
			game.setBonus(0);
		} else if (language == Category.ARROW) {
			game.setBonus(0);
		} else if (language == Category.COMPACT) {
			game.setBonus(1);
		} else {
			game.setBonus(3);
		}

		return game;
	}

	public int[] getSelectedKinds() {
		String stringKinds = prefs.getString(PreferencesBase.getSettingsPrefix() + "preferences.selectedKinds", "0");
		int[] selectedKinds = null;

		// A value starting with "0" means all kinds and gives null. Otherwise a list such as
		// "3,17" gives {3, 17}, and any entry that is not a number throws.
		if (!stringKinds.startsWith("0")) {
			String[] sArraySelectedKinds = stringKinds.split(",");
			int count = sArraySelectedKinds.length;
			selectedKinds = new int[count];

			for (int i = 0; i < count; ++i) {
				selectedKinds[i] = Integer.parseInt(sArraySelectedKinds[i]);
			}
		}
		return selectedKinds;
	}

	public boolean isKeyboardUppercase() {
		return prefs.getBoolean(PreferencesBase.settingsPrefix + "preferences.keyboardUppercase", true);
	}

	public boolean isShowAnswerAnagram() {
		return prefs.getBoolean(prefix + "preferences.showAnswerAnagram", false);
	}

	public ClueFilter getClueType() {
		// Stored 1-based, so the default "1" gives the first ClueFilter value.
		return ClueFilter.values()[Integer.parseInt(prefs.getString(prefix + "preferences.crosswordClueType", "1")) - 1];
	}

	public void migrateClueDisplayMode() {
		// check if migration done
		if (prefs.getString(prefix + "preferences.clueDisplayMode", null) == null) {
			// The old boolean maps to Smart when true and ClueList when false, stored as the
			// ordinal plus one.
			boolean old_method = prefs.getBoolean(prefix + "preferences.displaySingleClue", false);

			ClueDisplayMode mode = old_method ? ClueDisplayMode.Smart : ClueDisplayMode.ClueList;

			prefs.putString(prefix + "preferences.clueDisplayMode", Integer.toString(mode.ordinal() + 1));
		}
	}

	public void migrateKeyboardType() {
		// check if migration done
		if (!prefs.getBoolean(PreferencesBase.getSettingsPrefix() + "preferences.keyBoardMigrationDone", false)) {
			prefs.saveBoolean(PreferencesBase.getSettingsPrefix() + "preferences.keyBoardMigrationDone", true);

			String type = prefs.getString(PreferencesBase.settingsPrefix + "preferences.keyboardType", null);
			String locale = Settings.languageCode;

			if (type != null && locale != null) {
				// Only an old "en" keyboard type with language de or fr turns on
				// useQwertyIfPossible.
				if (type.equals("en") && (locale.equals("de") || locale.equals("fr"))) {
					prefs.saveBoolean(PreferencesBase.settingsPrefix + "preferences.useQwertyIfPossible", true);
				}
			}
		}
	}

	public boolean migrateGridZoomMode() {
		boolean migrationNeeded = prefs.getString(prefix + "preferences.gridZoomMode", null) == null;

		if (migrationNeeded) {
			// An old true becomes "2" (DisplayAll) and false becomes "3" (ExpandFullWidth). The
			// return value tells whether a conversion happened.
			boolean oldBuggyValue = prefs.getBoolean(prefix + "preferences.resizeGridOnKeyboardUp", false);
			prefs.putString(prefix + "preferences.gridZoomMode", oldBuggyValue ? "2" : "3");
		}

		return migrationNeeded;
	}

	public void migrateAnagramSetting() {
		// check if migration done
		if (!prefs.getBoolean(PreferencesBase.settingsPrefix + "preferences.anagramMigrationDone", false)) {
			// The flag is set first so this runs once. Both the current-game and the preference
			// anagram switches become true only when the stored difficulty is -1.
			prefs.setBoolean(PreferencesBase.settingsPrefix + "preferences.anagramMigrationDone", true);
			int difficulty = getDifficulty();

			// -1 is with anagram
			prefs.saveBoolean(prefix + "currentGame.showAnswerAnagram", difficulty == -1);
			prefs.saveBoolean(prefix + "preferences.showAnswerAnagram", difficulty == -1 ? true : false);
		}
	}

	@Override
	public int getWordFontSize() {
		// Shared across slots, with a default of 18.
		String wordFontSizeString = prefs.getString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "18");
		return Integer.parseInt(wordFontSizeString);
	}

	public void saveUserLetterIndex(GridCell currentSquare) {
		// Same key as in clearUserLetters and restoreUserLetterIndex; commitUserLetterIndex writes
		// that key through setIntValue.
		prefs.setInt(prefix + "userLetterIndex." + currentSquare.column + "." + currentSquare.row, currentSquare.getUserLetterIndex());
	}

	public void commitUserLetterIndex(GridCell o) {
		prefs.setIntValue(prefix + "userLetterIndex." + o.column + "." + o.row, o.getUserLetterIndex());
	}

	public void restoreUserLetterIndex(GridCell obj, AlphabetMap map) {
		// A value of -1, or a missing key, leaves the cell untouched; otherwise the letter at the
		// stored index is looked up in the map.
		int curIndex = prefs.getIntWithDefault(prefix + "userLetterIndex." + obj.column + "." + obj.row, -1);
		if (curIndex != -1) {
			obj.setUserLetterIndex(curIndex, map.letterAt(curIndex));
		}

	}

	public void migrateGenres() {
		// added 13 here
		if (!prefs.getBoolean(prefix + "preferences.foreignGenreAdded", false)) {
			String curGenres = prefs.getString(prefix + "preferences.selectedGenres", "1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22");
			prefs.putString(prefix + "preferences.gridGenerationType", "0");
			prefs.putString(prefix + "preferences.selectedGenres", curGenres + ",13");
			prefs.saveBoolean(prefix + "preferences.foreignGenreAdded", true);
		}

		if (!prefs.getBoolean(prefix + "preferences.newGenresAdded", false)) {
			String curGenres = prefs.getString(prefix + "preferences.selectedGenres", "1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22");
			// 15, 16, 17, 19, 20, 21, 22
			prefs.putString(prefix + "preferences.selectedGenres", curGenres + ",15,16,17,19,20,21,22");
			prefs.saveBoolean(prefix + "preferences.newGenresAdded", true);
		}
	}
}
