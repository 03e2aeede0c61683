/*
 * Holds the word search game's settings on top of the shared preference store, under this game's
 * key prefix. New games come either from a ten-step difficulty level, which indexes the three
 * tables below, or from custom values the player set. The current game round-trips through
 * "currentGame" keys, and defaults go to "preferences" keys. Every path maps the same fields to
 * the same keys: level to maxWordsToSearch, time limit 2 to verticalPercent, columns to
 * diagonalPercent, rows 2 to backwardsPercent, hint limit to minWordLength and time limit to
 * maxWordLength. The settings screen is built when the object is created, and it sets the colour
 * source that getListBackgroundColor reads.
 */
package wordsearch;

import app.advert.AppHost;
import app.advert.StringIds;
import app.book.ContentItem;
import app.book.ItemProgress;
import app.crossword.grid.GameSettings;
import app.crossword.grid.PreferenceScreen;
import app.graphics.Color;
import app.lang.LanguageManager;
import app.settings.ColorOptionFactory;
import app.settings.FontPicker;
import app.settings.PreferencesBase;
import app.settings.SettingsGroup;
import app.settings.SettingsScreen;
import app.settings.SettingsValue;
import app.settings.SortableList;
import app.settings.ToggleSetting;

import java.util.HashMap;

import app.core.AssetCache;
import app.config.LoginProvider;
import app.settings.Settings;
import difficulty.DifficultyOptions;
import app.puzzle.res.PuzzleStrings;
import words.WordSearchStrings;

public class WordSearchSettings2 extends PreferenceScreen {

	/**
	 * Indexed by target difficulty 0 to 9 and passed to setRegions in createGame; it must keep the
	 * same length as the other two difficulty tables.
	 */
	private static final int[] rowsPerDifficulty = { 5, 5, 5, 5, 6, 6, 7, 7, 8, 9 };

	/**
	 * Indexed by target difficulty and installed as counts. Entry n is the side of a
	 * square grid, so index 1 gives 6x6.
	 */
	private static final int[] gridSizeByDifficulty = { 5, 6, 8, 10, 12, 14, 16, 18, 19, 20 };

	/**
	 * Word count for each target difficulty, also used for the level labels, so index 0 is
	 * labelled with 5 and index 9 with 150.
	 */
	private static final int[] maxWordsOptions = { 5, 8, 15, 20, 30, 30, 50, 75, 100, 150 };

	/**
	 * Twelve stored values for the words-to-search setting, the same values the maxWordsList menu
	 * offers; setMaxWordsToSearchIndex maps a menu index to one of them.
	 */
	private static final int[] searchLimitOptions = { 1, 3, 5, 8, 10, 15, 20, 30, 50, 75, 100, 150 };

	/**
	 * Field initializers run after super returns and before counts is assigned, so the
	 * WordSearchScreen is built before counts holds the grid sizes.
	 */
	public WordSearchSettings2(String prefsPrefix) {
		super(prefsPrefix);
		counts = gridSizeByDifficulty;
	}

	/**
	 * Building this screen assigns colorSource and the category item, so both exist once the
	 * constructor has finished.
	 */
	private SettingsScreen screen = new WordSearchScreen();

	/**
	 * Has no initializer, so the value set during screen construction is not overwritten
	 * afterwards.
	 */
	private ColorOptionFactory colorSource;

	@Override
	public GameSettings saveGame(GameSettings groupedSettings) {
		// The base class saves its own fields first; the word search fields are added only for
		// games that are not featured.
		super.saveGame(groupedSettings);

		if (!groupedSettings.isFeatured()) {
			// A non-featured game must be a WordSearchSettings, or this cast throws
			// ClassCastException.
			WordSearchSettings aSettings = (WordSearchSettings) groupedSettings;
			prefs.putString(prefix + "preferences.maxWordsToSearch", Integer.toString(aSettings.getLevel()));
			prefs.putString(prefix + "preferences.verticalPercent", Integer.toString(aSettings.getTimeLimit2()));
			prefs.putString(prefix + "preferences.diagonalPercent", Integer.toString(aSettings.getColumns()));
			prefs.putString(prefix + "preferences.backwardsPercent", Integer.toString(aSettings.getRows2()));
			prefs.putString(prefix + "preferences.minWordLength", Integer.toString(aSettings.getHintLimit()));
			prefs.putString(prefix + "preferences.maxWordLength", Integer.toString(aSettings.getTimeLimit()));
		}
		// Commits on both paths, so a featured game still has the base class's changes committed.
		prefs.commit();

		return groupedSettings;
	}

	@Override
	public void checkMigration() {
		// A missing advancedMode key marks settings that predate the mode choice; they get the
		// base migration and level-driven mode 1.
		String value = prefs.getString(prefix + "preferences.advancedMode", null);

		if (value == null) {
			super.checkMigration();
			setAdvancedMode(1);
		}

		// Runs on every call, whether or not the mode was just set.
		migrateOldStyleUserInterface();
	}

	@Override
	public void addPreferenceItems(SettingsGroup settings, int fontSize) {
		settings.addItem(categoryItem);
		addDifficultyOptions(settings);
		// One list object serves all three percentage settings, so each offers 0 to 100 with 75
		// included.
		int[] percentOptionValues = { 0, 10, 20, 30, 40, 50, 60, 70, 75, 80, 90, 100 };
		SortableList percentIntListValue = new SortableList(percentOptionValues);
		settings.addItem(new SettingsValue(WordSearchStrings.VERTICAL_PERCENT, prefix + "preferences.verticalPercent",
				percentIntListValue));
		settings.addItem(new SettingsValue(WordSearchStrings.DIAGONAL_PERCENT, prefix + "preferences.diagonalPercent",
				percentIntListValue));
		settings.addItem(new SettingsValue(WordSearchStrings.BACKWARDS_PERCENT, prefix + "preferences.backwardsPercent",
				percentIntListValue));
		settings.addItem(new SettingsValue(PuzzleStrings.WORD_DIFFICULTY, prefix + "preferences.wordDifficulty",
				DifficultyOptions.WORD_DIFFICULTY));

		// Same twelve values as searchLimitOptions, so a value stored through
		// setMaxWordsToSearchIndex is always one of these entries.
		SortableList maxWordsList = new SortableList(new int[] { 1, 3, 5, 8, 10, 15, 20, 30, 50, 75, 100, 150 });
		settings.addItem(new SettingsValue(WordSearchStrings.MAX_WORDS_TO_SEARCH, prefix + "preferences.maxWordsToSearch", maxWordsList));

		// Minimum lengths run 3 to 7 and maximum lengths 3 to 13; the two menus do not limit each
		// other, so the minimum can exceed the maximum.
		SortableList wordLengths = new SortableList(new int[] { 3, 4, 5, 6, 7 });
		settings.addItem(new SettingsValue(PuzzleStrings.MIN_WORD_LENGTH, prefix + "preferences.minWordLength", wordLengths));

		// The first list was already handed to its item, so reusing the variable does not change
		// the minimum-length menu.
		wordLengths = new SortableList(new int[] { 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 });
		settings.addItem(new SettingsValue(PuzzleStrings.MAX_WORD_LENGTH, prefix + "preferences.maxWordLength", wordLengths));
	}

	// Converts old small font size values (3 or less) to point sizes.
	public void upgradeFontSizeSetting() {
		// A missing or non-numeric value leaves 0, which goes to the 18 branch; stored 1 becomes
		// 15, 3 becomes 21, 2 or less than 1 becomes 18, and anything above 3 is kept.
		int wordFontSize = 0;
		String wordFontSizeStr = prefs.getString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", null);
		if (wordFontSizeStr != null) {
			try {
				wordFontSize = Integer.valueOf(wordFontSizeStr);
			} catch (NumberFormatException e) {
			}
		}

		if (wordFontSize <= 3) {
			if (wordFontSize == 1)
				prefs.setString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "15");
			else if (wordFontSize == 3)
				prefs.setString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "21");
			else
				prefs.setString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "18");
		}
	}

	/**
	 * Builds one label per maxWordsOptions entry, such as the MAX_WORDS text followed by ":20" for
	 * index 3; the array index becomes the stored targetDifficulty value.
	 */
	@Override
	public String[] getDifficultyLabels() {
		String labelPrefix = AppHost.instance.getString(StringIds.MAX_WORDS) + ":";
		String[] levels = new String[maxWordsOptions.length];
		for (int i = 0; i < maxWordsOptions.length; ++i)
			levels[i] = labelPrefix + Integer.toString(maxWordsOptions[i]);

		return levels;
	}

	/**
	 * Gives a 6x6 grid, since counts[1] is 6 once the constructor has run, with 5 words, word
	 * difficulty 5, 50 percent vertical and diagonal, 30 percent backwards and word lengths 3 to
	 * 13. These match the fallbacks in loadCurrentGame.
	 */
	public ContentItem createDefaultGame() {
		WordSearchSettings gridSettings = new WordSearchSettings();
		int boardSize = counts[1];
		gridSettings.setCols(boardSize);
		gridSettings.setRows(boardSize);
		gridSettings.setMistakes(1);
		gridSettings.setLevel(5);
		gridSettings.setRegions(5);
		gridSettings.setTimeLimit2(50);
		gridSettings.setColumns(50);
		gridSettings.setRows2(30);
		gridSettings.setHintLimit(3);
		gridSettings.setTimeLimit(13);

		return gridSettings;
	}

	/**
	 * Keys are matched exactly as written, including case and the trailing space in "Light Grey ";
	 * several keys share one target name.
	 */
	@Override
	public HashMap getColorAliases() {
		HashMap t = new HashMap();
		t.put("background-01", "leather");
		t.put("background-02", "wood_planks");
		t.put("background-03", "brown_marble");
		t.put("background-04", "brown_marble");
		t.put("background-05", "water");
		t.put("background-06", "leather");
		t.put("black", "black");
		t.put("dark_blue", "blue");
		t.put("brown", "chestnut");
		t.put("orange", "gold");
		t.put("grey", "grey");
		t.put("White", "white");
		t.put("Light Blue", "blue");
		t.put("Light Green", "green");
		t.put("Green", "green");
		t.put("Light Grey ", "grey");
		t.put("Grey", "grey");
		t.put("Yellow", "yellow");
		t.put("Light Red", "gold");

		return t;
	}

	public Color getListBackgroundColor() {
		// Relies on colorSource, which the WordSearchScreen constructor assigns.
		return colorSource.getColor(prefix + "preferences.listBackgroundColor");
	}

	@Override
	public SettingsScreen getSettingsScreen() {
		return screen;
	}

	@Override
	public WordSearchSettings loadCurrentGame() {
		WordSearchSettings gridSettings = new WordSearchSettings();
		// Base fields load first; the six word search fields then read the currentGame keys with
		// the same defaults createDefaultGame uses.
		super.loadGameFields(gridSettings);

		gridSettings.setTimeLimit2(prefs.getIntWithDefault(prefix + "currentGame.verticalPercent", 50));
		gridSettings.setColumns(prefs.getIntWithDefault(prefix + "currentGame.diagonalPercent", 50));
		gridSettings.setRows2(prefs.getIntWithDefault(prefix + "currentGame.backwardsPercent", 30));
		gridSettings.setHintLimit(prefs.getIntWithDefault(prefix + "currentGame.minWordLength", 3));
		gridSettings.setTimeLimit(prefs.getIntWithDefault(prefix + "currentGame.maxWordLength", 13));
		gridSettings.setLevel(prefs.getIntWithDefault(prefix + "currentGame.maxWordsToSearch", 5));

		String categoryID = prefs.getString(prefix + "currentGame.categoryName", "All");
		// "All" means no category, so it is stored in the game as null; saveCurrentGame writes
		// null back as "All".
		gridSettings.setLabel2(categoryID.equals("All") ? null : categoryID);

		return gridSettings;
	}

	/**
	 * Capitalisation and list placement use the shared settings prefix, so they apply across
	 * games; wordsInColumns, reverse selection and found words use this game's prefix.
	 */
	public boolean isCapitaliseWords() {
		return prefs.getBoolean(PreferencesBase.getSettingsPrefix() + "preferences.capitaliseWords", true);
	}

	public boolean isWordsInColumns() {
		return prefs.getBoolean(prefix + "preferences.wordsInColumns", false);
	}

	public boolean isListOnLeftInLandscape() {
		return prefs.getBoolean(PreferencesBase.getSettingsPrefix() + "preferences.listOnLeftInLandscape", false);
	}

	@Override
	public ContentItem createGame(boolean ignorePrefs) {
		// With ignorePrefs the default game is handed to fillGameSettings, and its word search
		// fields are then copied over in the first branch.
		WordSearchSettings defaultGame = ignorePrefs ? (WordSearchSettings) createDefaultGame() : null;
		WordSearchSettings newGame = new WordSearchSettings();
		super.fillGameSettings(newGame, defaultGame);

		// Read on every path but used only in the custom branch; a non-numeric stored value makes
		// Integer.valueOf throw NumberFormatException.
		int wordsToSearch = Integer.valueOf(prefs.getString(prefix + "preferences.maxWordsToSearch", "20"));
		if (ignorePrefs) {
			WordSearchSettings defaultSettings = (WordSearchSettings) createDefaultGame();
			newGame.setRegions(defaultSettings.getRegions());
			newGame.setLevel(defaultSettings.getLevel());
			newGame.setTimeLimit2(defaultSettings.getTimeLimit2());
			newGame.setColumns(defaultSettings.getColumns());
			newGame.setRows2(defaultSettings.getRows2());
			newGame.setHintLimit(defaultSettings.getHintLimit());
			newGame.setTimeLimit(defaultSettings.getTimeLimit());
		} else {
			// Mode 1 takes every value from targetDifficulty, which must be 0 to 9 or the table
			// lookups throw ArrayIndexOutOfBoundsException.
			if (getAdvancedMode() == 1) {
				// Every setting follows from the chosen target difficulty
				int targetDifficulty = Integer.valueOf(prefs.getString(prefix + "preferences.targetDifficulty", "1"));
				// For target 3 this gives a 10x10 grid, 20 words, word difficulty 5, 50 vertical,
				// 30 backwards, 50 diagonal and lengths 3 to 13; target 9 gives 20x20, 150 words,
				// difficulty 9, 75 for all three percentages and a maximum length of 9.
				int gridSize = counts[targetDifficulty];
				newGame.setCols(gridSize);
				newGame.setRows(gridSize);
				newGame.setLevel(maxWordsOptions[targetDifficulty]);
				int backwards = 0;
				// Backwards percentage: 0 at level 0, 30 at levels 1 to 3, 50 at 4 and 5, 75 from
				// 6 up.
				if (targetDifficulty == 0)
					backwards = 0;
				else if (targetDifficulty <= 3)
					backwards = 30;
				else if (targetDifficulty <= 5)
					backwards = 50;
				else
					backwards = 75;

				newGame.setRows2(backwards);
				newGame.setRegions(rowsPerDifficulty[targetDifficulty]);
				newGame.setTimeLimit2(targetDifficulty == 9 ? 75 : 50);
				// The variable is reused for the diagonal percentage: 25 at level 0, 30 at 1, 50
				// at 2 to 4, 75 from 5 up.
				if (targetDifficulty == 0)
					backwards = 25;
				else if (targetDifficulty == 1)
					backwards = 30;
				else if (targetDifficulty <= 4)
					backwards = 50;
				else
					backwards = 75;

				newGame.setColumns(backwards);
				newGame.setHintLimit(3);
				newGame.setTimeLimit(targetDifficulty == 9 ? 9 : 13);
			} else {
				// Custom mode leaves the grid size as fillGameSettings set it and reads each field
				// from its stored string, with the same defaults as the default game except 20
				// words.
				newGame.setLevel(wordsToSearch);
				newGame.setTimeLimit2(Integer.valueOf(prefs.getString(prefix + "preferences.verticalPercent", "50")));
				newGame.setColumns(Integer.valueOf(prefs.getString(prefix + "preferences.diagonalPercent", "50")));
				newGame.setRows2(Integer.valueOf(prefs.getString(prefix + "preferences.backwardsPercent", "30")));
				newGame.setHintLimit(Integer.valueOf(prefs.getString(prefix + "preferences.minWordLength", "3")));
				newGame.setTimeLimit(Integer.valueOf(prefs.getString(prefix + "preferences.maxWordLength", "13")));
				// Word difficulty and category are applied only in custom mode; level mode sets
				// word difficulty from the table and leaves the category unset.
				applyCustomSettings(newGame);
			}
		}

		// All three paths tag the game with the current language code.
		newGame.setLabel(LanguageManager.currentLangCode());
		return newGame;
	}

	public boolean isReverseSelectionAllowed() {
		return prefs.getBoolean(prefix + "preferences.reverseSelectionAllowed", true);
	}

	@Override
	public void saveCurrentGame(ContentItem item, ItemProgress progress) {
		// Mirrors loadCurrentGame key for key; the numbers go through setInt and the category
		// through putString.
		super.saveCurrentGame(item, progress);
		WordSearchSettings mapSettings = (WordSearchSettings) item;
		prefs.setInt(prefix + "currentGame.verticalPercent", mapSettings.getTimeLimit2());
		prefs.setInt(prefix + "currentGame.diagonalPercent", mapSettings.getColumns());
		prefs.setInt(prefix + "currentGame.backwardsPercent", mapSettings.getRows2());
		prefs.setInt(prefix + "currentGame.minWordLength", mapSettings.getHintLimit());
		prefs.setInt(prefix + "currentGame.maxWordLength", mapSettings.getTimeLimit());
		prefs.setInt(prefix + "currentGame.maxWordsToSearch", mapSettings.getLevel());
		prefs.putString(prefix + "currentGame.categoryName", mapSettings.getLabel2() != null ? mapSettings.getLabel2() : "All");
		prefs.commit();
	}

	public boolean isShowFoundWords() {
		// The key text must stay the same as in applyDefaults and in the screen's toggle, or the
		// three would read different entries.
		return prefs.getBoolean(prefix + "preferences.showFoundsWords", true);
	}

	@Override
	public void applyDefaults() {
		super.applyDefaults();
		WordSearchSettings gridPrefs = (WordSearchSettings) createDefaultGame();
		// Calls the base saveGame rather than this class's override, which is why the six word
		// search values are written explicitly below.
		super.saveGame(gridPrefs);

		// The default word font size depends on the device type.
		switch (AppHost.instance.getDisplay().screenSize) {
			// A screen size not listed in this switch leaves the stored font size unchanged.
			case LARGE_TABLET:
				prefs.putString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "28");
				break;
			case SMALL_TABLET:
				prefs.putString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "21");
				break;
			case SMALL_PHONE:
				prefs.putString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "18");
				break;
			case LARGE_PHONE:
				prefs.putString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "18");
				break;
		}

		AssetCache.getInstance().reload();
		prefs.putString(prefix + "preferences.maxWordsToSearch", Integer.toString(gridPrefs.getLevel()));
		prefs.putString(prefix + "preferences.verticalPercent", Integer.toString(gridPrefs.getTimeLimit2()));
		prefs.putString(prefix + "preferences.diagonalPercent", Integer.toString(gridPrefs.getColumns()));
		prefs.putString(prefix + "preferences.backwardsPercent", Integer.toString(gridPrefs.getRows2()));
		prefs.putString(prefix + "preferences.minWordLength", Integer.toString(gridPrefs.getHintLimit()));
		prefs.putString(prefix + "preferences.maxWordLength", Integer.toString(gridPrefs.getTimeLimit()));
		// Word difficulty comes from the default game's regions value, which is 5.
		prefs.putString(prefix + "preferences.wordDifficulty", Integer.toString(gridPrefs.getRegions()));
		prefs.saveBoolean(prefix + "preferences.wordsInColumns", false);
		prefs.saveBoolean(prefix + "preferences.reverseSelectionAllowed", true);
		prefs.saveBoolean(PreferencesBase.getSettingsPrefix() + "preferences.capitaliseWords", true);
		prefs.saveBoolean(prefix + "preferences.showFoundsWords", true);
		prefs.commit();
	}

	public void setMaxWordsToSearchIndex(int index) {
		// An index from 0 to 11 picks the stored value, so index 4 stores "10"; any other index
		// throws ArrayIndexOutOfBoundsException.
		prefs.setString(prefix + "preferences.maxWordsToSearch", Integer.toString(searchLimitOptions[index]));
	}

	@Override
	public int getWordFontSize() {
		// The fallback 18 matches the phone defaults and the upgrade fallback; a non-numeric
		// stored value throws NumberFormatException.
		return Integer.parseInt(prefs.getString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "18"));
	}

	/**
	 * How new games are set: by the size menu's levels (advanced mode 1) or by the settings
	 * below (2), and the level the size menu picked.
	 */
	private void addDifficultyOptions(SettingsGroup settings) {
		// Values 1 and 2 are the advancedMode values createGame tests, and checkMigration sets 1
		// when none is stored.
		SortableList modes = new SortableList();
		modes.addResourceWithValue(StringIds.DIFFICULTY_LABEL, 1);
		modes.addResourceWithValue(StringIds.CUSTOM, 2);
		settings.addItem(new SettingsValue(StringIds.DIFFICULTY_TITLE, prefix + "preferences.advancedMode", modes));

		// Level values are the label indexes 0 to 9, which createGame later uses to index the
		// difficulty tables.
		SortableList levels = new SortableList();
		String[] labels = getDifficultyLabels();
		for (int i = 0; i < labels.length; ++i)
			levels.addStringItem(labels[i], i);
		settings.addItem(new SettingsValue(StringIds.OTHER_DIFFICULTY, prefix + "preferences.targetDifficulty", levels));
	}

	/** The custom game's word difficulty and category, as the settings hold them. */
	private void applyCustomSettings(WordSearchSettings newGame) {
		// The fallback 5 matches the default game; the category here comes from
		// preferences.categoryName, not the currentGame key.
		newGame.setRegions(Integer.valueOf(prefs.getString(prefix + "preferences.wordDifficulty", "5")));
		String categoryID = prefs.getString(prefix + "preferences.categoryName", "All");
		newGame.setLabel2(categoryID.equals("All") ? null : categoryID);
	}

	/**
	 * An inner class, so its constructor writes the outer instance's category fields and
	 * colorSource while the outer object is still being initialised.
	 */
	public class WordSearchScreen extends SettingsScreen {
		public WordSearchScreen() {
			registerScreen(this, true);

			SettingsGroup settings = new SettingsGroup(StringIds.CATEGORY_GROUP);

			// categoryItem is created here and later added by addPreferenceItems, which depends on
			// this screen having been built.
			categoryList = new SortableList();
			categoryItem = new SettingsValue(PuzzleStrings.CATEGORY, prefix + "preferences.categoryName", categoryList);
			addCategoryItems(settings);

			addGroup(settings);

			settings = new SettingsGroup(StringIds.DISPLAY_GROUP);
			settings.addItem(new SettingsValue(StringIds.SELECTED_FONT, PreferencesBase.getSettingsPrefix()
					+ "preferences.selectedFont", new FontPicker()));
			SortableList wordFontSize = new SortableList(fontSizes);
			settings.addItem(new SettingsValue(PuzzleStrings.WORD_FONT_SIZE, PreferencesBase.getSettingsPrefix()
					+ "preferences.wordFontSize", wordFontSize));
			addGroup(settings);

			addPreferenceGroup(settings);

			// One toggle object is shared by the four on/off items that follow.
			ToggleSetting toggle = new ToggleSetting();
			settings.addItem(new SettingsValue(WordSearchStrings.WORDS_IN_COLUMNS, prefix + "preferences.wordsInColumns", toggle));
			settings.addItem(new SettingsValue(WordSearchStrings.REVERSE_SELECTION_ALLOWED, prefix + "preferences.reverseSelectionAllowed",
					toggle));
			settings.addItem(new SettingsValue(WordSearchStrings.SHOW_FOUND_WORDS, prefix + "preferences.showFoundsWords", toggle));

			settings.addItem(new SettingsValue(PuzzleStrings.CAPITALISE_WORDS, PreferencesBase.getSettingsPrefix()
					+ "preferences.capitaliseWords", toggle));
			settings.addItem(getBackgroundSetting());

			// Sets the outer field that getListBackgroundColor reads.
			colorSource = ColorOptionFactory.create();
			settings.addItem(new SettingsValue(StringIds.LIST_BACKGROUND_COLOR, prefix + "preferences.listBackgroundColor", colorSource));
			settings.addItem(new SettingsValue(StringIds.HIDE_CLOCK, PreferencesBase.getSettingsPrefix()
					+ "preferences.hideClock", new ToggleSetting()));
			settings.addItem(new SettingsValue(PuzzleStrings.LIST_ON_LEFT_IN_LANDSCAPE, PreferencesBase.getSettingsPrefix()
					+ "preferences.listOnLeftInLandscape", new ToggleSetting()));

			addBaseItems(settings);

			// The Google auto-login toggle appears only when Google is the login provider and the
			// app variant is not 33.
			if (Settings.loginProvider == LoginProvider.GOOGLE && Settings.getAppSettings().variant != 33) {
				settings.addItem(new SettingsValue(StringIds.GOOGLE_PLUS_AUTO_LOGIN, PreferencesBase.getSettingsPrefix()
						+ "preferences.googlePlusAutoLogin", new ToggleSetting()));
			}

			addSettingsItems(settings);

			// Called last, after all groups and items have been added.
			onScreenCreated(this);
		}

	}

}
