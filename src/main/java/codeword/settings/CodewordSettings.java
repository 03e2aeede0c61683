/*
 * Reads and writes codeword preferences under this instance's prefix and builds PuzzleItem games
 * from them. createGame either takes a level and fills grid side, start letters and word
 * difficulty from the three level tables, or builds a custom game from the stored given-letter and
 * difficulty preferences. loadCurrentGame and saveCurrentGame keep the given-letter count of the
 * game in progress beside the base fields. The inner settings page adds number font size and font
 * items, and asking for that page marks the screen for a font refresh.
 */
package codeword.settings;

import app.advert.AppHost;
import app.advert.StringIds;
import app.book.ContentItem;
import app.book.ItemProgress;
import app.crossword.grid.GameSettings;
import app.crossword.grid.PreferenceScreen;
import app.lang.LanguageManager;
import app.puzzlestrings.PuzzleStringIds;
import app.settings.FontPicker;
import app.settings.PreferencesBase;
import app.settings.SettingsGroup;
import app.settings.SettingsValue;
import app.settings.SortableList;
import app.settings.TextSize;
import app.zenrino.GridConfig;
import app.zenrino.PuzzleItem;
import difficulty.DifficultyOptions;
import wordtext.WordStrings;

/**
 * The codeword preferences (prefix "cu." and the hub's slot prefixes): grid size, given letters
 * and word difficulty per level of the size menu, or a custom game; number font size and font.
 */
public class CodewordSettings extends PreferenceScreen implements GridConfig {
	/** Per level 0 to 9: grid side, letters given at the start, word difficulty (1 to 9). */
	private static final int[] LEVEL_SIZES = {7, 8, 9, 10, 11, 12, 13, 13, 14, 15};
	/**
	 * All three tables are indexed by the same level, so a level valid for one must be valid for
	 * all; the labels take their count from this table.
	 */
	private static final int[] LEVEL_START_LETTERS = {6, 5, 4, 4, 3, 3, 2, 2, 1, 1};
	private static final int[] LEVEL_WORD_DIFFICULTY = {1, 1, 2, 2, 3, 4, 5, 6, 7, 8};

	private boolean needsRefresh;
	private app.settings.SettingsScreen settingsScreen = new SettingsScreen();

	public CodewordSettings(String prefix) {
		super(prefix);
		// The base class receives the per-level grid sides through counts.
		counts = LEVEL_SIZES;
	}

	@Override
	public String[] getDifficultyLabels() {
		// Each label is the given-letters text, a colon and that level's start count, so level 0
		// ends in ": 6".
		String label = AppHost.instance.getString(PuzzleStringIds.NUM_GIVEN_LETTERS) + ": ";
		String[] result = new String[LEVEL_START_LETTERS.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = label + LEVEL_START_LETTERS[i];
		}
		return result;
	}

	public ContentItem createDefaultGame() {
		PuzzleItem game = new PuzzleItem();
		// The default game is level 1, with the level kept in the mistakes field: an 8 by 8 grid,
		// 5 given letters and word difficulty 1 in the regions field.
		game.setMistakes(1);
		game.setCols(LEVEL_SIZES[1]);
		game.setRows(LEVEL_SIZES[1]);
		game.setWordCount(LEVEL_START_LETTERS[1]);
		game.setRegions(LEVEL_WORD_DIFFICULTY[1]);
		return game;
	}

	@Override
	public ContentItem createGame(boolean randomDifficulty) {
		// With randomDifficulty the default game supplies the level, so the level is always 1;
		// otherwise defaultGame is null when passed to fillGameSettings.
		PuzzleItem defaultGame = randomDifficulty ? (PuzzleItem) createDefaultGame() : null;
		PuzzleItem game = new PuzzleItem();
		fillGameSettings(game, defaultGame);
		game.setChecked(getAdvancedMode() == 1);
		if (randomDifficulty || getAdvancedMode() == 1) {
			// In advanced mode the level comes from the stored targetDifficulty text ("1" if
			// unset); text outside 0 to 9 fails at the table lookups, and non-numeric text throws
			// NumberFormatException.
			int level = randomDifficulty ? defaultGame.getMistakes()
					: Integer.parseInt(prefs.getString(prefix + "preferences.targetDifficulty", "1"));
			game.setMistakes(level);
			game.setCols(LEVEL_SIZES[level]);
			game.setRows(LEVEL_SIZES[level]);
			game.setWordCount(LEVEL_START_LETTERS[level]);
			game.setRegions(LEVEL_WORD_DIFFICULTY[level]);
		} else {
			// A custom game marks its level as -1 and keeps the grid size fillGameSettings gave
			// it; given letters and word difficulty both default to 3.
			game.setMistakes(-1);
			game.setWordCount(Integer.parseInt(prefs.getString(prefix + "preferences.numOfGivenLetters", "3")));
			game.setRegions(Integer.parseInt(prefs.getString(prefix + "preferences.wordDifficulty", "3")));
		}
		// The label holds the current language code, which PuzzleState uses to look up the
		// language when rebuilding a started grid.
		game.setLabel(LanguageManager.currentLangCode());
		return game;
	}

	@Override
	public GameSettings loadCurrentGame() {
		PuzzleItem game = new PuzzleItem();
		loadGameFields(game);
		game.setWordCount(prefs.getIntWithDefault(prefix + "currentGame.numOfGivenLetters", 3));
		return game;
	}

	@Override
	public void saveCurrentGame(ContentItem game, ItemProgress progress) {
		super.saveCurrentGame(game, progress);
		prefs.setInt(prefix + "currentGame.numOfGivenLetters", ((PuzzleItem) game).getWordCount());
		prefs.commit();
	}

	@Override
	public GameSettings saveGame(GameSettings game) {
		super.saveGame(game);
		// Only an unfinished game writes its given-letter count back to the custom preference.
		if (!game.isDone()) {
			prefs.putString(prefix + "preferences.numOfGivenLetters", Integer.toString(((PuzzleItem) game).getWordCount()));
		}
		prefs.commit();
		return game;
	}

	@Override
	public void applyDefaults() {
		super.applyDefaults();
		PuzzleItem game = (PuzzleItem) createDefaultGame();
		// super.saveGame is called directly so the override's given-letter write is skipped; both
		// custom preferences are then set from the default game, giving 5 and 1.
		super.saveGame(game);
		prefs.putString(prefix + "preferences.numOfGivenLetters", Integer.toString(game.getWordCount()));
		prefs.putString(prefix + "preferences.wordDifficulty", Integer.toString(game.getRegions()));
		prefs.commit();
	}

	@Override
	public void addPreferenceItems(SettingsGroup group, int page) {
		addBaseItems(group);
		group.addItem(new SettingsValue(PuzzleStringIds.NUM_GIVEN_LETTERS, prefix + "preferences.numOfGivenLetters",
				new SortableList(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8})));
		group.addItem(new SettingsValue(WordStrings.WORD_DIFFICULTY, prefix + "preferences.wordDifficulty",
				DifficultyOptions.WORD_DIFFICULTY));
	}

	/** The fixed size of the board overlay: 0 for none, else its side in steps of 5 dp. */
	public int getSizeIndex() {
		// Returns 0 when the overlay size has never been set.
		return prefs.getInt(prefix + "preferences.overlaySize", 0);
	}

	/** The font of the grid numbers and letters (null: the default font). */
	public String getWordText() {
		return getSelectedFont();
	}

	/** The size of the cell numbers. */
	public TextSize getFontSize() {
		// The stored size is 1-based text while values() is 0-based, so "2" picks the second size;
		// "0" or a number past the count throws.
		return TextSize.values()[Integer.parseInt(prefs.getString(prefix + "preferences.numberFontSize", "2")) - 1];
	}

	/** Whether letters the grid does not use are crossed out on the keypad. */
	public boolean getLetterState() {
		return prefs.getBoolean(prefix + "preferences.crossOutUnusedLetters", false);
	}

	@Override
	public boolean isShowingIndexes() {
		return prefs.getBoolean(prefix + "preferences.showLetterIndexes", true);
	}

	/** Whether placing a letter asks first. */
	public boolean needsPopupPrompt() {
		return prefs.getBoolean(prefix + "preferences.confirmLetter", false);
	}

	public void setPopupShown(boolean ask) {
		prefs.setBoolean(prefix + "preferences.confirmLetter", ask);
		prefs.commit();
	}

	/** Set when the settings page was opened: the screen reapplies fonts when it shows again. */
	public boolean needsRefresh() {
		return needsRefresh;
	}

	public void setNeedsRefresh(boolean value) {
		needsRefresh = value;
	}

	@Override
	public app.settings.SettingsScreen getSettingsScreen() {
		// Handing out the page sets needsRefresh, which stays set until setNeedsRefresh(false).
		needsRefresh = true;
		return settingsScreen;
	}

	public class SettingsScreen extends app.settings.SettingsScreen {
		public SettingsScreen() {
			// The page is registered before its groups are built and reported as created only
			// after both groups are added.
			registerScreen(this, true);
			SettingsGroup mainGroup = new SettingsGroup(StringIds.CATEGORY_GROUP);
			addCategoryItems(mainGroup);
			addGroup(mainGroup);
			SettingsGroup settings = new SettingsGroup(StringIds.SETTINGS_GROUP);
			addSettingsItems(settings);
			settings.addItem(new SettingsValue(PuzzleStringIds.FONT_SIZE, prefix + "preferences.numberFontSize",
					TextSize.sizeOptions));
			// Unlike the other items here, the font key uses the shared settings prefix instead of
			// this instance's prefix.
			settings.addItem(new SettingsValue(StringIds.SELECTED_FONT, PreferencesBase.getSettingsPrefix()
					+ "preferences.selectedFont", new FontPicker()));
			addTrailingItems(settings);
			addPreferenceGroup(settings);
			addGroup(settings);
			onScreenCreated(this);
		}
	}
}
