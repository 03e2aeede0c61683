/*
 * Keeps the grid-puzzle preferences in the inherited prefs store under keys built from prefix,
 * turns them into PuzzleInfo games and builds the matching settings page. At startup, initialize
 * seeds defaults on first run and runs one-time migrations guarded by boolean flags.
 * createGame(boolean) reads the stored options. In advanced mode it uses the target-difficulty
 * tables; otherwise it uses a grid level plus per-option overrides where "-1" means any.
 * saveCurrentGame and loadCurrentGame round-trip the running game under "currentGame." keys. The
 * state shared between methods is prefs, prefix, counts, themeSet and colorFactory, the last set
 * while the inner page is built.
 */
package app.puzzle;

import app.advert.AppHost;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleType;
import app.crossword.grid.PreferenceScreen;
import app.book.ContentItem;
import app.book.ItemProgress;
import app.graphics.Color;
import app.gridstrings.GridStringIds;
import app.lang.LanguageManager;
import app.core.AssetCache;
import app.config.LoginProvider;
import app.settings.Settings;
import app.puzzlestrings.PuzzleStringIds;
import app.settings.ChoiceSetting;
import app.settings.ColorOptionFactory;
import app.settings.FontPicker;
import app.settings.MultiSelectList;
import app.settings.PreferenceDefaults;
import app.settings.PreferencesBase;
import app.settings.SettingsGroup;
import app.settings.SettingsScreen;
import app.settings.SettingsValue;
import app.settings.SortableList;
import app.settings.ToggleSetting;

import java.util.Random;

/** Preferences for the currently selected grid game type. */
public class GameSettingsScreen extends PreferenceScreen
{
	/**
	 * Theme keys; selections are stored as one comma-joined string of these values under
	 * preferences.selectedThemes.
	 */
	public static String DIGIT_THEME = "digit";
	public static String ASIAN_DIGIT_THEME = "asian_digit";
	public static String SAFARI_THEME = "safari";
	public static String SHAPES_THEME = "shapes";
	public static String FRUITS_THEME = "fruits";
	public static String PETS_THEME = "pets";
	public static String MONSTERS_THEME = "monsters";
	public static String COLORS_THEME = "colors";
	public static String CYRILLIC_THEME = "cyrillic";
	public static String GREEK_THEME = "greek";
	public static String LATIN_THEME = "latin";
	public static String BEACH_THEME = "beach";
	public static String CHRISTMAS_THEME = "christmas";

	// Grid level for each target difficulty.
	public final static int[] LEVEL_BY_DIFFICULTY =
			{ 0, 0, 1, 2, 2, 3, 4, 5, 6, 6 };

	// Grid size for each target difficulty.
	private final static int[] GRID_SIZES = { 8, 11, 12, 13, 14, 15, 16, 18, 18, 20 };

	public static final String[] THEME_NAMES = new String[]
			{DIGIT_THEME, SHAPES_THEME, PETS_THEME, FRUITS_THEME, BEACH_THEME, LATIN_THEME,
			 CYRILLIC_THEME, SAFARI_THEME, MONSTERS_THEME, CHRISTMAS_THEME, COLORS_THEME, GREEK_THEME, ASIAN_DIGIT_THEME};

	/**
	 * Assigned only in the GameSettingsPage constructor; getBackgroundColor reads it.
	 */
	private ColorOptionFactory colorFactory;
	/** The dictionary's category names, for the "Random" category; null while none are known. */
	protected java.util.ArrayList categoryNames;
	/**
	 * Null until addThemeSelector runs, which is why updateThemeScale returns early while it is
	 * unset.
	 */
	private MultiSelectList themeSet;
	private SettingsValue themePreference;

	/**
	 * Built during field initialization, after super(prefix) has set prefix but before the
	 * constructor assigns defaultGridType, so the page constructor may use prefix only.
	 */
	protected SettingsScreen settingsPage = new GameSettingsPage();

	/**
	 * Fallback puzzle type whenever no gridGameType has been stored, and the type written on first
	 * run and on reset.
	 */
	private PuzzleType defaultGridType;

	public GameSettingsScreen(String prefix, PuzzleType defaultGridType)
	{
		super(prefix);
		this.defaultGridType = defaultGridType;
		// Shares the GRID_SIZES array rather than copying it; createGame reads counts[diff] for
		// the square grid size, so difficulty 5 gives a 15 by 15 grid.
		counts = GRID_SIZES;
	}

	/**
	 * Appends the safari and christmas keys to whatever list is stored, without checking whether
	 * they are already there.
	 */
	private void saveAddedThemes()
	{
		String selectedThemesWithAddedNew = new StringBuilder()
				.append(getSelectedThemes())
				.append(",").append(SAFARI_THEME)
				.append(",").append(CHRISTMAS_THEME).toString();
		prefs.setString(prefix + "preferences.selectedThemes", selectedThemesWithAddedNew);
	}

	/**
	 * Values 2 and 3 are saved as gridGameType and later decoded by loadGridGameType as PuzzleType
	 * ordinals.
	 */
	private ChoiceSetting buildGameTypeParams()
	{
		SortableList params = new SortableList();
		params.addResourceWithValue(StringIds.GRID_TYPE, 2);
		params.addResourceWithValue(GridStringIds.GRID_TYPE_OPTION_3, 3);
		return params;
	}

	/**
	 * For Korean, Japanese or Chinese the East Asian digit theme is put first, so "ja" gives
	 * "asian_digit,digit,safari,fruits,pets,beach,christmas".
	 */
	private String buildDefaultThemeList()
	{
		String language = AppHost.instance.getLanguage();
		String selectedThemes = new StringBuilder()
				.append(DIGIT_THEME)
				.append(",").append(SAFARI_THEME)
				.append(",").append(FRUITS_THEME)
				.append(",").append(PETS_THEME)
				.append(",").append(BEACH_THEME)
				.append(",").append(CHRISTMAS_THEME).toString();
		if (language.equals("ko") || language.equals("ja") || language.equals("zh"))
			return new StringBuilder().append(ASIAN_DIGIT_THEME)
					.append(",").append(selectedThemes).toString();
		else
			return selectedThemes;
	}

	/**
	 * Same mapping createGame uses for the given-letter count: level 0 gives 2, level 6 gives 0
	 * and every other level gives 1.
	 */
	public static int levelToSortOrder(int level)
	{
		return level == 0 ? 2 : level == 6 ? 0 : 1;
	}

	private void saveDefaultThemes()
	{
		prefs.setString(prefix + "preferences.selectedThemes", buildDefaultThemeList());
	}

	/**
	 * The type ordinal is written every time, but the per-puzzle fields and the commit happen only
	 * while the game is not done. The cast requires a PuzzleInfo.
	 */
	@Override
	public GameSettings saveGame(GameSettings gameABC)
	{
		super.saveGame(gameABC);
		// Stored as an enum ordinal and decoded with values()[...], so reordering PuzzleType
		// changes what saved values mean.
		prefs.setString(prefix + "preferences.gridGameType", Integer.toString(gameABC.getVariant().ordinal()));
		if (!gameABC.isDone())
		{
			PuzzleInfo puzzleInfo = (PuzzleInfo) gameABC;
			prefs.setString(prefix + "preferences.numOfGivenLetters", Integer.toString(puzzleInfo.getSeed2()));
			prefs.setString(prefix + "preferences.minWordLength", Integer.toString(puzzleInfo.getHintLimit()));
			prefs.setString(prefix + "preferences.maxWordLength", Integer.toString(puzzleInfo.getTimeLimit()));
			prefs.setString(prefix + "preferences.numberOfDifferentWordLengths", Integer.toString(puzzleInfo.getMaxCols()));
			prefs.setString(prefix + "preferences.other_difficulty", Integer.toString(puzzleInfo.getMistakes()));
			prefs.setString(prefix + "preferences.maxDifferentSymbols", Integer.toString(puzzleInfo.getLevel()));
			prefs.commit();
		}
		return gameABC;
	}

	/**
	 * Calls the superclass's no-argument applyDefaults, not this class's, so there is no recursion
	 * back into applyDefaults(). Nothing here commits; the no-argument applyDefaults commits after
	 * calling this.
	 */
	@Override
	public void applyDefaults(GameSettings game)
	{
		super.applyDefaults();
		super.saveGame(game);
		DeviceInfo deviceInfo = AppHost.instance.getDisplay();
		// Font size by screen class: 28 on large tablets, 21 on small tablets, and on phones 18
		// below 5.2 inches or 21 otherwise. Other screen sizes keep the stored value.
		switch (deviceInfo.screenSize)
		{
		case LARGE_TABLET:
			prefs.setString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "28");
			break;
		case SMALL_TABLET:
			prefs.setString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "21");
			break;
		case LARGE_PHONE:
		case SMALL_PHONE:
			if (deviceInfo.getScreenInches() < 5.2)
				prefs.setString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "18");
			else
				prefs.setString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "21");
			break;
		}
		AssetCache.getInstance().refresh();

		// Copies the default puzzle's limits into the option keys. maxDifferentSymbols is written
		// by the caller instead.
		PuzzleInfo puzzle = (PuzzleInfo) game;
		prefs.setString(prefix + "preferences.minWordLength", Integer.toString(puzzle.getHintLimit()));
		prefs.setString(prefix + "preferences.maxWordLength", Integer.toString(puzzle.getTimeLimit()));
		prefs.setString(prefix + "preferences.numOfGivenLetters", Integer.toString(puzzle.getSeed2()));
		prefs.setString(prefix + "preferences.numberOfDifferentWordLengths", Integer.toString(puzzle.getMaxCols()));
		prefs.setString(prefix + "preferences.other_difficulty", Integer.toString(puzzle.getMistakes()));
		prefs.setString(prefix + "preferences.listBackgroundColor", "Light Green");
		if (Settings.getAppSettings().id != 33)
		{
			prefs.setBoolean(PreferencesBase.getSettingsPrefix() +
					"preferences.resetSlidersForIOS", true);
			prefs.setBoolean(prefix + "preferences.migrateConfirmationsDone", true);
		}
	}

	/**
	 * Order matters: a missing advancedMode triggers a full reset first, so the later "missing
	 * key" checks only fill gaps left on existing installs.
	 */
	@Override
	public void initialize()
	{
		setInitialized(isInitialDefaultParamsSet());
		// No advanced-mode preference stored yet: apply the defaults.
		if (prefs.getString(prefix + "preferences.advancedMode", null) == null)
		{
			applyDefaults();
		}
		// True for every app id except 33.
		if (Settings.getAppSettings().id != 33 || Settings.getAppSettings().id == 15)
		{
			migrateOldStyleUserInterface();
		}
		// One-time reset, guarded by settingsOverridden, of the four word options to "-1" (any).
		if (Settings.getAppSettings().id == 15)
		{
			// If not already set, override the default game settings.
			if (!prefs.getBoolean(prefix + "preferences.settingsOverridden", false))
			{
				prefs.setBoolean(prefix + "preferences.settingsOverridden", true);

				prefs.setString(prefix + "preferences.minWordLength", "-1");
				prefs.setString(prefix + "preferences.maxWordLength", "-1");
				prefs.setString(prefix + "preferences.numOfGivenLetters", "-1");
				prefs.setString(prefix + "preferences.numberOfDifferentWordLengths", "-1");
				prefs.commit();
			}
		}
		if (prefs.getString(prefix + "preferences.listBackgroundColor", null) == null)
			prefs.putString(prefix + "preferences.listBackgroundColor", "Light Green");
		// A missing gridGameType marks a first run: store the default type and default themes.
		// Otherwise app 33 installs get the two added themes once, guarded by addThemes3.
		if (prefs.getString(prefix + "preferences.gridGameType", null) == null)
		{
			prefs.setString(prefix + "preferences.gridGameType", Integer.toString(defaultGridType.ordinal()));

			if (Settings.getAppSettings().id == 15)
				prefs.setString(prefix + "preferences.maxDifferentSymbols", "-1");
			saveDefaultThemes();
			prefs.commit();
		}
		else if (Settings.getAppSettings().id == 33
				&& !prefs.getBoolean(prefix + "preferences.addThemes3", false))
		{
			// Add new themes to an existing installation.
			prefs.setBoolean(prefix + "preferences.addThemes3", true);
			saveAddedThemes();
			prefs.commit();
		}
		// Fresh installs with an app id other than 33 already have migrateConfirmationsDone set by
		// applyDefaults, so this block is skipped for them.
		if (!prefs.getBoolean(prefix + "preferences.migrateConfirmationsDone", false))
		{
			// Default for the confirmation on using hints.
			prefs.setBoolean(PreferencesBase.settingsPrefix +
					"preferences.doNotConfirmHintUse", false);
			prefs.setBoolean(prefix + "preferences.migrateConfirmationsDone", true);
		}
	}

	@Override
	public void addPreferenceItems(SettingsGroup group, int columns)
	{
		// Picks the larger-text label variants below.
		boolean w = Settings.getAppSettings().id == 15;

		if (Settings.getAppSettings().id != 33
				|| Settings.getAppSettings().id == 15)
		{
			// categoryItem is created in GameSettingsPage under the same app-id condition.
			group.addItem(categoryItem);
			group.addItem(new SettingsValue(GridStringIds.GRID_TYPE_ITEM,
					prefix + "preferences.gridGameType", buildGameTypeParams()));
		}
		addModeItem(group);
		addBaseItems(group);
		group.addItem(new SettingsValue(StringIds.OTHER_DIFFICULTY,
				prefix + "preferences.other_difficulty", PreferenceDefaults.defaultOrderNoAll));

		// Each option list gets a leading "any" item stored as "-1"; createGame treats "-1" as
		// "keep the computed value".
		SortableList numbers = new SortableList(new int[] { 0, 1, 2, 3, 4, 5, 6 });
		numbers.prependResourceItem(StringIds.ANY_OPTION, "-1");

		final int n1 = w ? GridStringIds.NUM_GIVEN_LETTERS_LARGE : PuzzleStringIds.NUM_GIVEN_LETTERS;
		group.addItem(new SettingsValue(n1,
				prefix + "preferences.numOfGivenLetters", numbers));

		// The minimum and maximum word-length settings share this same list instance.
		numbers = new SortableList(new int[] { 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13});
		numbers.prependResourceItem(StringIds.ANY_OPTION, "-1");

		int n = w ? GridStringIds.MIN_WORD_LENGTH_LARGE : PuzzleStringIds.MIN_WORD_LENGTH;
		group.addItem(new SettingsValue(n,
				prefix + "preferences.minWordLength", numbers));
		n = w ? GridStringIds.MAX_WORD_LENGTH_LARGE : PuzzleStringIds.MAX_WORD_LENGTH;
		group.addItem(new SettingsValue(n,
				prefix + "preferences.maxWordLength", numbers));

		// Show 'any'.
		numbers = new SortableList(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 });
		numbers.prependResourceItem(StringIds.ANY_OPTION, "-1");
		group.addItem(new SettingsValue(PuzzleStringIds.NUM_WORD_LENGTHS,
				prefix + "preferences.numberOfDifferentWordLengths", numbers));

		numbers = new SortableList(new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10 });
		numbers.prependResourceItem(StringIds.ANY_OPTION, "-1");
		// Shown for every app id except 33.
		if (Settings.getAppSettings().id != 33
				|| Settings.getAppSettings().id == 19)
		{
			group.addItem(new SettingsValue(PuzzleStringIds.MAX_SYMBOLS,
				prefix + "preferences.maxDifferentSymbols", numbers));
		}
	}

	// Adds the multi-select setting for the symbol themes.
	public void addThemeSelector(SettingsGroup group, Color[] r, String []n)
	{
		themeSet = new MultiSelectList();
		themeSet.addLiteralItem(PuzzleStringIds.DIGIT, DIGIT_THEME, "symbols/settings/Digit.png");
		themeSet.addLiteralItem(PuzzleStringIds.FRUITS, FRUITS_THEME, "symbols/fruits/Apple.png");
		themeSet.addLiteralItem(PuzzleStringIds.PETS, PETS_THEME, "symbols/pets/Puppy.png");
		themeSet.addLiteralItem(PuzzleStringIds.SHAPES, SHAPES_THEME, "symbols/settings/Shape.png");
		themeSet.addLiteralItem(PuzzleStringIds.BEACH, BEACH_THEME, "symbols/beach/Umbrella.png");
		themeSet.addLiteralItem(PuzzleStringIds.LATIN, LATIN_THEME, "symbols/settings/LatinLetter.png");
		themeSet.addLiteralItem(PuzzleStringIds.CYRILLIC, CYRILLIC_THEME, "symbols/settings/CyrillicLetter.png");

		themeSet.addLiteralItem(PuzzleStringIds.SAFARI, SAFARI_THEME, "symbols/safari/Lion.png");
		themeSet.addLiteralItem(PuzzleStringIds.MONSTERS, MONSTERS_THEME, "symbols/monsters/Hydra.png");
		themeSet.addLiteralItem(PuzzleStringIds.CHRISTMAS, CHRISTMAS_THEME, "symbols/christmas/Santa.png");
		themeSet.addLiteralItem(PuzzleStringIds.ASIAN_DIGIT, ASIAN_DIGIT_THEME, "symbols/settings/EastAsiaDigit.png");
		themeSet.addLiteralItem(PuzzleStringIds.GREEK, GREEK_THEME, "symbols/settings/GreekLetter.png");
		themeSet.addLiteralItem(PuzzleStringIds.COLORS, COLORS_THEME, "symbols/settings/Color.png");

		group.addItem(themePreference = new SettingsValue(StringIds.THEMES,
				prefix + "preferences.selectedThemes", themeSet));
		updateThemeScale();
	}

	@Override
	public void addExtraItems(SettingsGroup group, int columns)
	{
		// Adds the same grid-type item that addPreferenceItems adds under its own condition.
		if (Settings.getAppSettings().id != 33)
			group.addItem(new SettingsValue(GridStringIds.GRID_TYPE_ITEM,
					prefix + "preferences.gridGameType", buildGameTypeParams()));
	}

	/** Create a new puzzle for the given grid level.
	 *
	 * @param gridLevel level of the grid
	 * @param wordLengths target difficulty, or -1
	 * @param noCategory true to leave the category unset
	 * @return the new puzzle
	 */
	public PuzzleInfo createGame(int gridLevel, int wordLengths, boolean noCategory)
	{
		PuzzleType gameType = loadGridGameType();
		PuzzleInfo puzzle = new PuzzleInfo(gameType);
		String alternateName = null;
		super.fillGameSettings(puzzle, null);
		String category = prefs.getString(prefix + "preferences.categoryName", "All");
		// Default "All" leaves the category unset. "Random" draws from categoryNames, avoiding the
		// current game's category when more than one name exists. If no names are known, the mode
		// is "Random" and the label stays null.
		if (!noCategory && !category.equals("All"))
		{
			String currentCategory = prefs.getString(prefix + "currentGame.categoryName", "All");
			if (category.equals("Random"))
			{
				if (categoryNames != null && categoryNames.size() > 0)
				{
					Random r = new Random();
					// Pick a category other than the current one, if there is another.
					do
					{
						// With a single name equal to the current one, the size check ends the
						// loop instead of spinning forever.
						alternateName = (String) categoryNames.get(r.nextInt(categoryNames.size()));
					} while (alternateName.equals(currentCategory) && categoryNames.size() > 1);
				}
			}
			else
				alternateName = category;

			puzzle.setMode(category);
			puzzle.setLabel2(alternateName);
		}
		// Number of given letters for the level.
		final int seed2 = gridLevel == 0 ? 2 : gridLevel == 6 ? 0 : 1;
		puzzle.setSeed2(seed2);
		// At level 0, wordLengths other than 0, -1 or 1 leave the variant untouched. Levels
		// outside 0 to 6 also set nothing.
		if (gridLevel == 0 && (wordLengths == 0 || wordLengths == -1))
			puzzle.setVariant(11);
		else if (gridLevel == 0 && wordLengths == 1)
			puzzle.setVariant(9);
		else if (gridLevel == 1)
			puzzle.setVariant(8);
		else if (gridLevel == 2)
			puzzle.setVariant(6);
		else if (gridLevel == 3)
			puzzle.setVariant(4);
		else if (gridLevel == 4)
			puzzle.setVariant(3);
		else if (gridLevel == 5)
			puzzle.setVariant(2);
		else if (gridLevel == 6)
			puzzle.setVariant(1);

		// The grid size comes from fillGameSettings. Level 0 grids larger than 5 get a minimum
		// word length of 4; all other cases get 3.
		int minSize = Math.min(puzzle.getCols(), puzzle.getRows());
		int minWordLen = gridLevel == 0 && minSize > 5 ? 4 : 3;
		puzzle.setHintLimit(minWordLen);
		int diff = minSize - (gridLevel <= 2 ? 2 : 3);
		// If getMaxCols() plus the minimum minus 1 exceeds the grid size less 2 or 3, that sum,
		// capped at 13, is used; otherwise a per-level cap applies. At level 3 on an 11 by 11 grid
		// with getMaxCols() 4: 4+3-1=6, not above 8, so the limit is 8.
		int maxLenForLevel =
				puzzle.getMaxCols() + minWordLen - 1 > diff ?
						Math.min(puzzle.getMaxCols() + minWordLen - 1, 13) :
				gridLevel == 6 ? 5 :
				gridLevel == 5 ? 6 :
				gridLevel == 4 ? 7 :
				gridLevel == 3 ? 8 :
				gridLevel == 2 ? 10 : 13;
		puzzle.setTimeLimit(Math.max(minWordLen, maxLenForLevel));
		puzzle.setPosition(0);

		// Value later saved as maxDifferentSymbols: 8 at level 6, 9 at level 5, otherwise 10.
		puzzle.setLevel(gridLevel == 6 ? 8 :
				gridLevel == 5 ? 9
				: 10);
		return puzzle;
	}

	/** Get the default grid game type given on construction. */
	public PuzzleType getGridGameType()
	{
		return defaultGridType;
	}
	
	@Override
	public String[] getDifficultyLabels()
	{
		// Ten labels "label:1" to "label:10"; index i shows difficulty i+1.
		String difficultyLabel = AppHost.instance.getString(StringIds.DIFFICULTY_LABEL) + ":";
		String diffLabels[] = new String[10];
		for (int i = 0; i < 10; i++)
			diffLabels[i] = difficultyLabel + (i + 1);
		return diffLabels;
	}

	/**
	 * All limits are -1 (any) and mistakes is 0, so a level read from this game is level 0.
	 */
	public PuzzleInfo createDefaultGame()
	{
		PuzzleInfo puzzle = new PuzzleInfo(loadGridGameType());
		resetGame(puzzle);
		puzzle.setLevel(-1);
		return puzzle;
	}

	/**
	 * A stored value that is not numeric, or is outside the range of PuzzleType ordinals, throws
	 * instead of falling back.
	 */
	public PuzzleType loadGridGameType()
	{
		String str = prefs.getString(prefix + "preferences.gridGameType", null);
		if (str == null)
			return PuzzleType.values()[defaultGridType.ordinal()];
		else
			return PuzzleType.values()[Integer.parseInt(str)];
	}

	@Override
	public SettingsScreen getSettingsScreen()
	{
		return settingsPage;
	}

	/** Get the theme currently selected */
	public String getCurrentTheme()
	{
		String theme = prefs.getString(prefix + "currentGame.currentTheme", null);
		return theme;
	}

	public Color getBackgroundColor()
	{
		// Depends on colorFactory having been set by the page constructor, which runs during field
		// initialization.
		return colorFactory.getColor(prefix + "preferences.listBackgroundColor");
	}

	@Override
	public PuzzleInfo createGame(boolean loadingGame)
	{
		PuzzleInfo puzzle;
		PuzzleInfo game = null;
		// Advanced mode: targetDifficulty, default "1", indexes both tables, so it must be 0 to 9.
		// Difficulty 8 gives level 6, word lengths fixed at 4 and an 18 by 18 grid. Difficulty 9
		// gives level 6, word lengths of exactly 3 and a 20 by 20 grid.
		if (getAdvancedMode() == 1)
		{
			int diff = Integer.valueOf(prefs
					.getString(prefix + "preferences.targetDifficulty", "1"));
			int gridLevel = LEVEL_BY_DIFFICULTY[diff];
			puzzle = createGame(gridLevel, diff, true);
			puzzle.setMistakes(gridLevel);
			// The board keeps the picked difficulty as its level.
			puzzle.setFixedDifficulty(diff);
			if (diff == 9)
			{
				puzzle.setHintLimit(3);
				puzzle.setTimeLimit(3);
			}
			else if (diff == 8)
			{
				puzzle.setHintLimit(4);
				puzzle.setTimeLimit(4);
			}
			super.fillGameSettings(puzzle, null);

			// Size is set after fillGameSettings, so the stored size cannot replace the table
			// value.
			int level = counts[diff];
			puzzle.setCols(level);
			puzzle.setRows(level);
		}
		else
		{
			// When loading, the level comes from the default game's mistakes, which resetGame sets
			// to 0. Otherwise it comes from other_difficulty, default "2".
			if (loadingGame)
				game = createDefaultGame();
			int level;
			if (loadingGame)
				level = game.getMistakes();
			else
				level = Integer.valueOf(prefs.getString(prefix + "preferences.other_difficulty", "2"));
			puzzle = createGame(level, -1, false);
			puzzle.setMistakes(level);
			super.fillGameSettings(puzzle, game);
			if (!loadingGame)
			{
				int numGivenLetters = Integer.valueOf(prefs.getString(
						prefix + "preferences.numOfGivenLetters", "-1"));
				if (numGivenLetters != -1)
					puzzle.setSeed2(numGivenLetters);

				int minWordLength = Integer.valueOf(
						prefs.getString(prefix + "preferences.minWordLength", "-1"));
				if (minWordLength != -1)
					puzzle.setHintLimit(minWordLength);
				else
					minWordLength = puzzle.getHintLimit();

				int maxWordLength = Integer.valueOf(
						prefs.getString(prefix + "preferences.maxWordLength", "-1"));
				// The maximum is clamped to at least the minimum. Minimum 6 with a stored maximum
				// of 4 gives 6.
				if (maxWordLength != -1)
					puzzle.setTimeLimit(Math.max(minWordLength, maxWordLength));
				else
					puzzle.setTimeLimit(Math.max(minWordLength, puzzle.getTimeLimit()));

				int numberOfDifferentWordLengths = Integer.valueOf(
					prefs.getString(prefix + "preferences.numberOfDifferentWordLengths", "-1"));
				if (numberOfDifferentWordLengths != -1)
					puzzle.setVariant(numberOfDifferentWordLengths);

				// If the length range is narrower than the requested count of lengths, the count
				// is reduced. Minimum 5 and maximum 6 give a range of 2, so a getMaxCols() of 4
				// becomes setVariant(2).
				if ((puzzle.getTimeLimit() - puzzle.getHintLimit() + 1) < puzzle.getMaxCols())
					puzzle.setVariant(puzzle.getTimeLimit() - puzzle.getHintLimit() + 1);

				// Default "10" applies when the key is missing; "-1" keeps createGame's per-level
				// value.
				int maxSymbols = Integer.valueOf(
						prefs.getString(prefix + "preferences.maxDifferentSymbols", "10"));
				if (maxSymbols != -1)
					puzzle.setLevel(maxSymbols);
			}
		}
		puzzle.setPosition(0);
		// Both paths end here: the game carries the comma-joined theme list, the current theme and
		// the UI language code.
		puzzle.setTitle(getSelectedThemes());
		puzzle.setAnswer(getCurrentTheme());
		puzzle.setLabel(LanguageManager.currentLangCode());

		// Word puzzle.
		if (puzzle.getVariant() == PuzzleType.WORD_PUZZLE &&
				!(puzzle.getLabel2() == null || puzzle.getLabel2().equals("All")))
		{
			puzzle.setVariant(Math.max(5, puzzle.getMaxCols()));
			puzzle.setHintLimit(3);
			puzzle.setTimeLimit(Math.max(7, puzzle.getTimeLimit()));
		}

		return puzzle;
	}

	@Override
	public PuzzleInfo loadCurrentGame()
	{
		// Reads back what saveCurrentGame writes. Defaults apply when a key is absent.
		int typeValue = prefs.getIntWithDefault(
				prefix + "currentGame.gridGameType", defaultGridType.ordinal());
		PuzzleType type = PuzzleType.values()[typeValue];
		PuzzleInfo puzzle = new PuzzleInfo(type);
		super.loadGameFields(puzzle);
		puzzle.setSeed2(prefs.getIntWithDefault(prefix + "currentGame.numOfGivenLetters", 1));
		puzzle.setVariant(prefs.getIntWithDefault(prefix + "currentGame.numberOfDifferentWordLengths", 11));
		puzzle.setMistakes(prefs.getIntWithDefault(prefix + "currentGame.other_difficulty", 2));
		puzzle.setLevel(prefs.getIntWithDefault(prefix + "currentGame.maxDifferentSymbols", 10));
		String category = prefs.getString(prefix + "currentGame.categoryName",  "All");
		// "All" is stored for an unset category and is turned back into null here, mirroring
		// saveCurrentGame.
		if (category.equals("All"))
			category = null;
		puzzle.setLabel2(category);
		return puzzle;
	}

	@Override
	public void saveCurrentGame(ContentItem game, ItemProgress callback)
	{
		super.saveCurrentGame(game, callback);
		PuzzleInfo puzzle = (PuzzleInfo) game;
		// The count written as numberOfDifferentWordLengths comes from getMaxCols(), and
		// loadCurrentGame passes it to setVariant.
		prefs.setIntValue(prefix + "currentGame.gridGameType", puzzle.getVariant().ordinal());
		prefs.setIntValue(prefix + "currentGame.numOfGivenLetters", puzzle.getSeed2());
		prefs.setIntValue(prefix + "currentGame.numberOfDifferentWordLengths", puzzle.getMaxCols());
		prefs.setIntValue(prefix + "currentGame.other_difficulty", puzzle.getMistakes());
		// Each saved game clears the stored wrong-press count.
		prefs.setIntValue(prefix + "currentGame.num_show_wrong_presses", 0);
		prefs.setIntValue(prefix + "currentGame.maxDifferentSymbols", puzzle.getLevel());
		prefs.setString(prefix + "currentGame.categoryName",
				puzzle.getLabel2() != null ? puzzle.getLabel2() : "All");
		prefs.commit();
	}

	public String getSelectedThemes()
	{
		// Defaults to the digit theme alone when nothing is stored.
		return prefs.getString(prefix + "preferences.selectedThemes", DIGIT_THEME);
	}

	/**
	 * Inner page: it writes the outer categoryList, categoryItem and colorFactory fields and calls
	 * addThemeSelector, so it must be built from a constructed outer instance.
	 */
	public class GameSettingsPage extends SettingsScreen
	{
		SettingsGroup mainSection;
		SettingsGroup themeSection;

		public GameSettingsPage()
		{
			boolean w = Settings.getAppSettings().id == 15;
			
			// Registration happens before any group is built.
			registerScreen(this, true);

			mainSection = new SettingsGroup(StringIds.MAIN_TITLE);
			// The category item must exist before addCategoryItems(mainSection) runs; it is
			// created only for app ids other than 33.
			if (Settings.getAppSettings().id != 33
					|| Settings.getAppSettings().id == 15)
			{
				categoryList = new SortableList();
				categoryItem = new SettingsValue(GridStringIds.CATEGORY_ITEM,
						prefix + "preferences.categoryName", categoryList);
			}
			addCategoryItems(mainSection);
			addGroup(mainSection);

			themeSection = new SettingsGroup(StringIds.THEME_TITLE);
			themeSection.addItem(new SettingsValue(StringIds.FONT_SELECTOR,
					PreferencesBase.getSettingsPrefix() + "preferences.selectedFont", new FontPicker()));

			SortableList sizes = new SortableList(app.settings.GameSettings.fontSizes);
			int n0 = w ? GridStringIds.FONT_SIZE_LARGE : PuzzleStringIds.FONT_SIZE;
			themeSection.addItem(new SettingsValue(n0,
					PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", sizes));
			
			addSettingsItems(themeSection);
			// Theme picker for every app id except 33.
			if (Settings.getAppSettings().id != 33
					|| Settings.getAppSettings().id == 19)
				addThemeSelector(themeSection, null, null);
			colorFactory = ColorOptionFactory.create();
			themeSection.addItem(new SettingsValue(StringIds.LIST_BACKGROUND_COLOR,
					prefix + "preferences.listBackgroundColor", colorFactory));
			
			themeSection.addItem(new SettingsValue(StringIds.HIDE_CLOCK,
					PreferencesBase.getSettingsPrefix() + "preferences.hideClock", new ToggleSetting()));
			
			addPreferenceGroup(themeSection);
			// Items are appended to themeSection even after addPreferenceGroup and addGroup have
			// received it; the same group object is updated.
			themeSection.addItem(new SettingsValue(GridStringIds.LIST_ON_LEFT,
					PreferencesBase.getSettingsPrefix() + "preferences.listOnLeftInLandscape", new ToggleSetting()));
			// Google auto-login toggle only when that provider is active and the app id is not 33.
			if (Settings.loginProvider == LoginProvider.GOOGLE
					&& Settings.getAppSettings().id != 33)
			{
				themeSection.addItem(new SettingsValue(StringIds.GOOGLE_PLUS_LOGIN,
					PreferencesBase.getSettingsPrefix() + "preferences.googlePlusAutoLogin", new ToggleSetting()));
			}
			addGroup(themeSection);
			if (Settings.getAppSettings().id != 33
					|| Settings.getAppSettings().id == 15)
			{
				ToggleSetting toggleSetting = new ToggleSetting();
				getThemeSection().addItem(new SettingsValue(GridStringIds.CAPITALISE_WORDS,
					PreferencesBase.getSettingsPrefix() + "preferences.capitaliseWords", toggleSetting));
			}
			addTrailingItems(themeSection);
			onScreenCreated(this);
		}
		
		protected SettingsGroup getThemeSection()
		{
			return themeSection;
		}
	}

	@Override
	public int getWordFontSize()
	{
		// Defaults to 15; a stored value that is not numeric throws.
		return Integer.parseInt(prefs.getString(PreferencesBase.getSettingsPrefix() + "preferences.wordFontSize", "15"));
	}

	/**
	 * Maps a theme key to its label resource. Unknown keys, and "digit", fall back to DIGIT, and
	 * theme must not be null.
	 */
	public int themeToResource(String theme)
	{
		if (theme.equals(ASIAN_DIGIT_THEME))
			return PuzzleStringIds.ASIAN_DIGIT;
		else if (theme.equals(SAFARI_THEME))
			return PuzzleStringIds.SAFARI;
		else if (theme.equals(FRUITS_THEME))
			return PuzzleStringIds.FRUITS;
		else if (theme.equals(PETS_THEME))
			return PuzzleStringIds.PETS;
		else if (theme.equals(MONSTERS_THEME))
			return PuzzleStringIds.MONSTERS;
		else if (theme.equals(COLORS_THEME))
			return PuzzleStringIds.COLORS;
		else if (theme.equals(SHAPES_THEME))
			return PuzzleStringIds.SHAPES;
		else if (theme.equals(CYRILLIC_THEME))
			return PuzzleStringIds.CYRILLIC;
		else if (theme.equals(GREEK_THEME))
			return PuzzleStringIds.GREEK;
		else if (theme.equals(LATIN_THEME))
			return PuzzleStringIds.LATIN;
		else if (theme.equals(BEACH_THEME))
			return PuzzleStringIds.BEACH;
		else if (theme.equals(CHRISTMAS_THEME))
			return PuzzleStringIds.CHRISTMAS;
		else
			return PuzzleStringIds.DIGIT;
	}

	public void setCurrentTheme(String currentTheme)
	{
		// Uses putString and does not commit, unlike most writers here.
		prefs.putString(prefix + "currentGame.currentTheme", currentTheme);
	}

	/**
	 * Full reset in one commit: superclass defaults, then the default puzzle's options and font
	 * size, the grid type and the theme list for app ids 19 and 15.
	 */
	@Override
	public void applyDefaults()
	{
		super.applyDefaults();
		PuzzleInfo puzzle = createDefaultGame();
		applyDefaults(puzzle);
		prefs.setString(prefix + "preferences.gridGameType", Integer.toString(defaultGridType.ordinal()));
		// capitaliseWords is forced on only until initialDefaultParamsSet is recorded, so a later
		// reset keeps the user's choice.
		if (!prefs.getBoolean(PreferencesBase.settingsPrefix
				+ "initialDefaultParamsSet", false))
			prefs.setBoolean(PreferencesBase.getSettingsPrefix() +
				"preferences.capitaliseWords", true);
		// createDefaultGame set the level to -1, so this stores "any" for the symbol count.
		prefs.setString(prefix + "preferences.maxDifferentSymbols", Integer.toString(puzzle.getLevel()));
		if (Settings.getAppSettings().id == 19
				|| Settings.getAppSettings().id == 15)
		{
			saveDefaultThemes();
		}
		prefs.commit();
	}

	public boolean isCapitaliseWords()
	{
		return prefs.getBoolean(PreferencesBase.getSettingsPrefix()
				+ "preferences.capitaliseWords", true);
	}

	public boolean isListOnLeftInLandscape()
	{
		return prefs.getBoolean(PreferencesBase.getSettingsPrefix()
				+ "preferences.listOnLeftInLandscape", false);
	}

	/**
	 * 11 by 11 grid, every word option -1 (any) and mistakes 0.
	 */
	public void resetGame(GameSettings game) {
		PuzzleInfo puzzle = (PuzzleInfo) game;
		puzzle.setCols(11);
		puzzle.setRows(11);
		puzzle.setHintLimit(-1);
		puzzle.setTimeLimit(-1);
		puzzle.setSeed2(-1);
		puzzle.setVariant(-1); // -1: no fixed value
		puzzle.setMistakes(0);
	}
	
	public void updateThemeScale()
	{
		if (themeSet == null)
			return;
		
		DeviceInfo deviceInfo = AppHost.instance.getDisplay();
		// Always a 2 by 3 picker layout. Screen sizes not listed below keep the previous scale.
		themeSet.setColumns(2);
		themeSet.setRows(3);
		switch (deviceInfo.screenSize)
		{
		case LARGE_TABLET:
			themeSet.setScale(4.5);
			break;
		case SMALL_TABLET:
			themeSet.setScale(3.6);
			break;
		case LARGE_PHONE:
			themeSet.setScale(2.2);
			break;
		case SMALL_PHONE:
			themeSet.setScale(2.0);
			break;
		}
	}
}
