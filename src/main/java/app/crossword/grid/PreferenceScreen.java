package app.crossword.grid;

import app.advert.AdColorScheme;
import app.advert.StringIds;
import app.gridres.GridStrings;
import app.book.ContentItem;
import app.book.ItemProgress;
import app.lang.LanguageManager;
import app.settings.GameSettings;
import app.settings.SettingsGroup;
import app.settings.SettingsScreen;
import app.settings.SettingsValue;
import app.settings.SortableList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The preferences of one grid game (crossword, word and number puzzle, word search, jigsaw),
 * kept under the game's prefix: the size menu's choice, the background, the recent-board
 * history and the common fields of the game settings (app.crossword.grid.GameSettings).
 */
public abstract class PreferenceScreen extends GameSettings {
	/** Grid side per difficulty level, as the size menu lists them (0 to 9). */
	protected int[] counts = gridSizes;

	/** The category picker of the settings page and its list of category names. */
	protected SettingsValue categoryItem;
	protected SortableList categoryList;

	public PreferenceScreen(String prefix) {
		super(prefix);
	}

	/** Applies the defaults on the first run; later runs keep the stored preferences. */
	public void initialize() {
		setInitialized(isInitialDefaultParamsSet());
		if (!isInitialized()) {
			applyDefaults();
		}
	}

	/** Opens a settings page: its first group with the language item and, if asked, the start item. */
	protected void registerScreen(SettingsScreen screen, boolean withStart) {
		SettingsGroup group = createPage();
		screen.addGroup(group);
		createLocaleItem(group);
		if (withStart) {
			addStartItem(group);
		}
	}

	/** The game's items of the first page (addPreferenceItems). */
	protected void addCategoryItems(SettingsGroup group) {
		addPreferenceItems(group, 0);
	}

	/** The size of a custom game: columns and rows. */
	protected void addBaseItems(SettingsGroup group) {
		SortableList sizes = new SortableList(counts);
		group.addItem(new SettingsValue(GridStrings.NUM_OF_COLS_TITLE, prefix + "preferences.numOfCols", sizes));
		group.addItem(new SettingsValue(GridStrings.NUM_OF_ROWS_TITLE, prefix + "preferences.numOfRows", sizes));
	}

	/** How new games are sized: by the size menu's level (1) or by Columns and Rows below (2, custom). */
	protected void addModeItem(SettingsGroup group) {
		SortableList modes = new SortableList();
		modes.addResourceWithValue(StringIds.DIFFICULTY_LABEL, 1);
		modes.addResourceWithValue(StringIds.CUSTOM, 2);
		group.addItem(new SettingsValue(StringIds.DIFFICULTY_TITLE, prefix + "preferences.advancedMode", modes));
	}

	/** The common items of the settings group: loading, hint confirmation. */
	protected void addSettingsItems(SettingsGroup group) {
		addLoadingItem(group);
		addHintConsentItem(group);
	}

	/** The game's extra items (addExtraItems). */
	protected void addTrailingItems(SettingsGroup group) {
		addExtraItems(group, 0);
	}

	/** The closing items of the settings group: animations. */
	protected void addPreferenceGroup(SettingsGroup group) {
		createAnimationItem(group);
	}

	/** Closes a settings page with the privacy group. */
	protected void onScreenCreated(SettingsScreen screen) {
		addPrivacyItems(screen);
	}

	/** 1 when games follow the size menu's level, 2 for custom games. */
	public int getAdvancedMode() {
		return Integer.parseInt(prefs.getString(prefix + "preferences.advancedMode", "1"));
	}

	public void setAdvancedMode(int mode) {
		prefs.putString(prefix + "preferences.advancedMode", Integer.toString(mode));
	}

	/** The level picked in the size menu. */
	public void setSizeIndex(int index) {
		prefs.putString(prefix + "preferences.targetDifficulty", Integer.toString(index));
	}

	public void setSizeValue() {
		prefs.commit();
	}

	public int[] getSizes() {
		return counts;
	}

	/** Adds the names of the settings page's categories, the game's extras, to the list. */
	public void collectExtras(ArrayList list) {
		if (categoryList != null) {
			for (int i = 0; i < categoryList.getCount(); i++) {
				list.add(categoryList.getLabel(i));
			}
		}
	}

	/** Texts shown beside the sizes of the size menu, or null. */
	public String[] getDifficultyLabels() {
		return null;
	}

	/**
	 * The background: a colour name or an image path, stored for all games.
	 */
	public String getPrimaryImage() {
		return prefs.getString(settingsPrefix + "preferences.gridBackgroundColor", getDefaultImage());
	}

	public String getDefaultImage() {
		return "white";
	}

	/** Goes back to the default background, for when the stored image is missing. */
	public void refreshImages() {
		prefs.putString(settingsPrefix + "preferences.gridBackgroundColor", getDefaultImage());
	}

	/** The background's Color, or its image path. */
	public Object getBackgroundValue() {
		return lookupColor(getPrimaryImage());
	}

	/** The name of a background for analytics: "grid_backgrounds/wood.jpg" gives "wood". */
	public String getImageName(String background) {
		String name = background.substring(background.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public AdColorScheme getSchemeFor(String image) {
		if (image.contains("full")) {
			return AdColorScheme.COLOR_SCHEME_BITMAP_FULL;
		}
		if (image.contains("dark")) {
			return AdColorScheme.COLOR_SCHEME_BITMAP_DARK;
		}
		return AdColorScheme.COLOR_SCHEME_BITMAP;
	}

	/** The page that picks the background. */
	public SettingsValue getBackgroundSetting() {
		return new SettingsValue(StringIds.BACKGROUND_ITEM, settingsPrefix + "preferences.gridBackgroundColor", buildBackgroundOptions());
	}

	/** Old background names mapped to their present ones. */
	public HashMap getColorAliases() {
		return new HashMap();
	}

	/** Renames an old stored background name. */
	public void checkMigration() {
		Object name = getColorAliases().get(getPrimaryImage());
		if (name != null) {
			prefs.putString(settingsPrefix + "preferences.gridBackgroundColor", (String) name);
		}
	}

	/** Whether the status bar sits in the settings row, with the help overlay active. */
	public boolean isHovered() {
		return prefs.getBoolean(prefix + "preferences.hovered", false);
	}

	public void setHovered(boolean hovered) {
		prefs.setBoolean(prefix + "preferences.hovered", hovered);
	}

	/**
	 * The recent boards, kept so new games do not repeat them: main (20 slots), quick (5) and
	 * deep (50). Each index is the newest slot, -1 while none is stored.
	 */
	public int getMainIndex() {
		return prefs.getIntWithDefault(prefix + "recentBoards.mainIndex", -1);
	}

	public String getMainEntry(int i) {
		return prefs.getString(prefix + "recentBoards.main." + i, null);
	}

	public void putState(String board, int i) {
		prefs.setString(prefix + "recentBoards.main." + i, board);
		prefs.setInt(prefix + "recentBoards.mainIndex", i);
	}

	public int getQuickIndex() {
		return prefs.getIntWithDefault(prefix + "recentBoards.quickIndex", -1);
	}

	public String getQuickEntry(int i) {
		return prefs.getString(prefix + "recentBoards.quick." + i, null);
	}

	public void putPieces(String board, int i) {
		prefs.setString(prefix + "recentBoards.quick." + i, board);
		prefs.setInt(prefix + "recentBoards.quickIndex", i);
	}

	public int getDeepIndex() {
		return prefs.getIntWithDefault(prefix + "recentBoards.deepIndex", -1);
	}

	public String getDeepEntry(int i) {
		return prefs.getString(prefix + "recentBoards.deep." + i, null);
	}

	public void putBorders(String board, int i) {
		prefs.setString(prefix + "recentBoards.deep." + i, board);
		prefs.setInt(prefix + "recentBoards.deepIndex", i);
	}

	/** Adds the game's own items to a page of the settings. */
	public void addPreferenceItems(SettingsGroup group, int page) {
	}

	public void addExtraItems(SettingsGroup group, int page) {
	}

	/** Keeps the size of a game as the size of the next custom game. */
	public app.crossword.grid.GameSettings saveGame(app.crossword.grid.GameSettings game) {
		prefs.putString(prefix + "preferences.numOfCols", Integer.toString(game.getCols()));
		prefs.putString(prefix + "preferences.numOfRows", Integer.toString(game.getRows()));
		return game;
	}

	/** The default preferences: size menu mode, level 1. */
	public void applyDefaults() {
		setAdvancedMode(1);
		setSizeIndex(1);
	}

	/** The default preferences, with the sizes of the given default game. */
	public void applyDefaults(app.crossword.grid.GameSettings game) {
		applyDefaults();
		saveGame(game);
		prefs.commit();
	}

	/**
	 * The common fields of a new game: the current language and either the default game's size
	 * or the stored custom size.
	 */
	public void fillGameSettings(app.crossword.grid.GameSettings game, app.crossword.grid.GameSettings defaultGame) {
		game.setLabel(LanguageManager.currentLangCode());
		applyDefaultLocale(game);
		if (defaultGame != null) {
			game.setCols(defaultGame.getCols());
			game.setRows(defaultGame.getRows());
		} else {
			game.setCols(Integer.parseInt(prefs.getString(prefix + "preferences.numOfCols", Integer.toString(counts[1]))));
			game.setRows(Integer.parseInt(prefs.getString(prefix + "preferences.numOfRows", Integer.toString(counts[1]))));
		}
	}

	/** The common fields of the current game, as saveCurrentGame stored them. */
	public void loadGameFields(app.crossword.grid.GameSettings game) {
		loadCurrentGameInto(game);
		game.setCols(prefs.getIntWithDefault(prefix + "currentGame.numOfCols", counts[1]));
		game.setRows(prefs.getIntWithDefault(prefix + "currentGame.numOfRows", counts[1]));
		game.setRegions(prefs.getIntWithDefault(prefix + "currentGame.wordDifficulty", game.getRegions()));
		game.setHintLimit(prefs.getIntWithDefault(prefix + "currentGame.minWordLength", game.getHintLimit()));
		game.setTimeLimit(prefs.getIntWithDefault(prefix + "currentGame.maxWordLength", game.getTimeLimit()));
		game.setChecked(prefs.getBoolean(prefix + "currentGame.checked", game.isFeatured()));
		game.setMistakes(prefs.getIntWithDefault(prefix + "currentGame.mistakes", game.getMistakes()));
	}

	@Override
	public void saveCurrentGame(ContentItem game, ItemProgress progress) {
		super.saveCurrentGame(game, progress);
		app.crossword.grid.GameSettings settings = (app.crossword.grid.GameSettings) game;
		prefs.setInt(prefix + "currentGame.numOfCols", settings.getCols());
		prefs.setInt(prefix + "currentGame.numOfRows", settings.getRows());
		prefs.setInt(prefix + "currentGame.wordDifficulty", settings.getRegions());
		prefs.setInt(prefix + "currentGame.minWordLength", settings.getHintLimit());
		prefs.setInt(prefix + "currentGame.maxWordLength", settings.getTimeLimit());
		prefs.saveBoolean(prefix + "currentGame.checked", settings.isFeatured());
		prefs.setInt(prefix + "currentGame.mistakes", settings.getMistakes());
	}
}
