package app.settings;

import java.util.HashMap;

import app.advert.AdColorScheme;
import app.advert.ColorName;
import app.config.AppSettings;
import app.config.LoginProvider;
import app.core.ColorValues;
import app.core.GameState;
import app.graphics.FontStyle;
import app.lang.Alphabet;
import app.lang.EnglishLanguage;
import config.ThemeColors;

/**
 * The build's static settings: which app this is (33, the all-apps edition), the games it holds,
 * the current game, language, store, colour scheme and feature switches.
 *
 * Every accessor without arguments that returns an AppSettings (getAppSettings, getCurrent,
 * getInstance, getConfig, ...) returns the current entry: the hub until a game is chosen with
 * setCurrentGame.
 */
public class Settings {

	/** This build: the all-apps edition. */
	private static final int APP_ID = 33;

	/** Every game the hub knows, in string-table order (see getAppIndex). */
	public static final int[] allGameIds = {15, 19, 9, 3, 21, 31, 35, 7, 27, 25, 29, 37, 39};
	private static final String[] allGameNames = {"WP", "NP", "WS", "CU", "JS", "QZ", "WC", "CW", "AC", "CC", "UC", "HM", "KQ"};

	private static final HashMap<Integer, AppSettings> byId = new HashMap<Integer, AppSettings>();
	private static final HashMap<String, AppSettings> byName = new HashMap<String, AppSettings>();
	private static final AppSettings app = add(new AppSettings(APP_ID, "AA"));
	static {
		for (int i = 0; i < allGameIds.length; i++)
			add(new AppSettings(allGameIds[i], allGameNames[i]));
	}

	/** The current entry. */
	public static AppSettings current = app;

	// language
	public static String language = "en";
	public static String languageName = "English";
	public static String languageCode = "en";
	public static String uiLanguage = "en";
	public static String interfaceLanguage = "en";
	public static String systemLanguage = "en";
	public static String wikiLanguage = "en";
	public static String defaultLanguage = "en";
	public static String defaultCountry = "US";
	public static String country = "US";
	public static String localeName = "en";
	/** The language (by id, 1 = English) and language code a new game gets. */
	public static int currentId = 1;
	public static String currentItemName = "en";
	public static int languageIndex = 1;
	public static int languageLevel = 1;
	public static int targetLanguage = 1;
	public static int variant = 1;
	public static int defaultGrade = 1;
	public static int region = 1;
	public static int scriptVariant;
	/** The alphabet of the language. */
	public static Alphabet alphabet = new EnglishLanguage();
	public static final Languages languages = new Languages();
	public static final Layout layout = new Layout();

	// store and account
	public static LoginProvider loginProvider = LoginProvider.GOOGLE;
	public static final String accountKey = "account_id";
	public static String appVersion = "1.0";
	public static boolean premium;
	public static boolean beta;
	public static boolean inAppSupport = true;
	public static boolean isAppServer;
	/** The game server's host (IdentificationManager); the game's own server can't be had, so it is this machine. */
	public static String serverHost = "127.0.0.1";

	// features
	public static boolean adsEnabled = true;
	public static boolean promoEnabled = true;
	public static boolean coinsEnabled = true;
	public static boolean rewardsEnabled = true;
	public static boolean fullRewards = true;
	public static boolean fullHintLimit = true;
	public static boolean supporterEnabled = true;
	public static boolean showSupporter = true;
	public static boolean gamesLocked = true;
	public static boolean freeMode;
	public static boolean restricted;
	public static boolean trackingEnabled;
	public static boolean privacyEnabled = true;
	public static boolean advancedEnabled;
	public static boolean tiersEnabled;
	public static boolean primaryMode;
	public static boolean startItemHidden;
	public static boolean legacyMigration;
	public static boolean verifyStates;
	public static boolean showTotals = true;
	public static boolean existingUser;
	public static boolean hasSwitchedDictionary;
	public static boolean dictionaryChanged;
	public static boolean showWhatsNew;
	public static boolean migrationPending;
	public static int dateFormat = 1;
	public static int difficulty;
	public static GameState gameState = new GameState();
	public static int pageIndex;
	public static int platformCode;
	public static String helpFlag = "help";
	public static String dataDir = "data";
	public static HashMap registry = new HashMap();
	public static final HashMap options = new HashMap();
	public static final Option hintsOption = new Option(true);
	public static final Config config = new Config();

	// debug
	public static boolean release = true;
	public static boolean debug;
	public static boolean debugMode;
	public static boolean devMode;
	public static boolean testMode;
	public static boolean cheatsEnabled;
	/** Another saved game is offered on a new game only while a game is open. */
	public static boolean requireOpenGame;

	// look
	public static AdColorScheme colorScheme = AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;
	public static final TextStyle textStyle = new TextStyle();
	private static final ColorValues colorValues = new ColorValues();
	private static final ThemeColors themeColors = new ThemeColors();
	private static final BackgroundState backgroundState = new BackgroundState();
	public static boolean colorful = true;
	public static boolean modernTheme = true;
	public static boolean modernStyle = true;
	public static boolean flatStyle;
	public static boolean darkMode;
	public static boolean oldStyleUi;
	public static boolean useCustomColors;
	public static boolean useGradient;
	public static boolean animated = true;
	public static boolean enabled = true;
	public static boolean compactLayout;
	public static boolean highDensity = true;
	public static boolean isTablet;

	private static AppSettings add(AppSettings entry) {
		byId.put(entry.id, entry);
		byName.put(entry.name, entry);
		return entry;
	}

	/**
	 * Takes what depends on the device: whether it is a tablet. (existingUser stays false: no
	 * earlier version of this build left settings to migrate.)
	 */
	public static void load() {
		isTablet = current.isTablet();
	}

	// the games

	public static AppSettings getGameById(int id) {
		return byId.get(id);
	}

	public static AppSettings getGameByName(String name) {
		return byName.get(name);
	}

	public static void setCurrentGame(AppSettings game) {
		current = game;
	}

	/** The hub's own entry. */
	public static AppSettings getAppGame() {
		return app;
	}

	/**
	 * Position of an app in the string table: its title is string 2 + 2 * index, its
	 * description 3 + 2 * index. The hub is 0, the games follow in allGameIds order.
	 */
	public static int getAppIndex(int id) {
		for (int i = 0; i < allGameIds.length; i++)
			if (allGameIds[i] == id)
				return i + 1;
		return 0;
	}

	public static int getSortIndex(int id) {
		return getAppIndex(id);
	}

	public static AppSettings getApp(int id) {
		return getGameById(id);
	}

	public static AppSettings getAppSettings(int id) {
		return getGameById(id);
	}

	public static AppSettings getLevel(int id) {
		return getGameById(id);
	}

	public static AppSettings forCode(String code) {
		AppSettings entry = getGameByName(code);
		return entry != null ? entry : current;
	}

	public static AppSettings getSettings(String code) {
		return forCode(code);
	}

	public static AppSettings find(String code) {
		return forCode(code);
	}

	public static AppSettings getLanguage(String key) {
		return forCode(key);
	}

	// the current entry

	public static AppSettings getAppSettings() {
		return current;
	}

	/** The current game by its code, as analytics and the record tables name it. */
	public static GameInfo getGameInfo() {
		return new GameInfo(current.name);
	}

	/** The entry for an account: the current one; applyProfile makes a profile current. */
	public static AppSettings loadProfile(String accountId) {
		return current;
	}

	public static void applyProfile(AppSettings profile) {
		if (profile != null)
			current = profile;
	}

	// look

	/** The text style of the scheme in force, worked out on first use (once AppHost has the colours). */
	public static TextStyle getTextStyle() {
		if (textStyle.outlineColor == null)
			applyColorScheme();
		return textStyle;
	}

	/**
	 * Sets the text style for the colour scheme: plain dark text on a solid background, white text
	 * with a black outline on dark pictures, black text with a white outline on light ones.
	 */
	public static void applyColorScheme() {
		boolean solid = colorScheme == AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;
		boolean dark = colorScheme == AdColorScheme.COLOR_SCHEME_BITMAP_DARK || colorScheme == AdColorScheme.COLOR_SCHEME_BITMAP_FULL;
		textStyle.color = dark ? ColorName.WHITE : ColorName.BLACK;
		textStyle.outlineColor = solid ? ColorName.OUTLINE : dark ? ColorName.BLACK : ColorName.WHITE;
		textStyle.shadowColor = solid ? null : textStyle.outlineColor;
		textStyle.fontStyle = solid ? FontStyle.NORMAL : FontStyle.BOLD;
	}

	public static void apply() {
		applyColorScheme();
	}

	public static void refreshColors() {
		applyColorScheme();
	}

	public static void saveColors() {
		applyColorScheme();
	}

	public static BackgroundState backgroundState() {
		return backgroundState;
	}

	/** The user's own button colours, used when useCustomColors is set. */
	public static ColorValues getColorValues() {
		return colorValues;
	}

	/** The toolbar gradient, used when useGradient is set. */
	public static ThemeColors getThemeColors() {
		return themeColors;
	}

	/** The assets of a pack number: for the hub they sit in a folder per game. */
	public static PackInfo getPackInfo(int packNumber) {
		AppSettings entry = getGameById(packNumber);
		return new PackInfo(entry != null ? entry.name : Integer.toString(packNumber));
	}

	// prefs

	public static String getPreference(String key) {
		return PrefsManager.getInstance().getDefaultPrefs().getString(key, null);
	}

	// languages

	/** The string-table index of an app's texts, by the app's id (see getAppIndex). */
	public static int toLanguageIndex(int id) {
		return getAppIndex(id);
	}

	/** The name of a language in that language, with a capital: "Deutsch" for "de". */
	public static String getLocalizedName(String code) {
		java.util.Locale locale = new java.util.Locale(code);
		String name = locale.getDisplayLanguage(locale);
		return name.length() == 0 ? code : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
	}

	/** The stored name of a puzzle mode (a game id). */
	public static String getModeName(int mode) {
		AppSettings entry = getGameById(mode);
		return entry != null ? entry.getTitle() : "";
	}

	public static int getScriptIndex(int id) {
		return getAppIndex(id);
	}

	public static int getTierIndex(int level) {
		return tiersEnabled ? level / 10 : 0;
	}

	public static class BackgroundState {
		public boolean isSolid() {
			return colorScheme == AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;
		}
	}

	public static class GameInfo {
		public final String id;

		public GameInfo(String id) {
			this.id = id;
		}
	}

	public static class PackInfo {
		public final String folder;

		public PackInfo(String folder) {
			this.folder = folder;
		}
	}

	public static class Option {
		private final boolean enabled;

		public Option(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isEnabled() {
			return enabled;
		}
	}

	/** Where answers are looked up: the mobile Wikipedia. */
	public static class Config {
		public String getHost() {
			return "m.wikipedia.org";
		}
	}

	/** The language pair of quiz answers: the base language and the second one shown. */
	public static class Languages {
		public String getBaseLang() {
			return language;
		}

		public String getLangCode() {
			return language;
		}
	}

	/** How the current language breaks text in two. */
	public static class Layout {
		/** Languages written without spaces split anywhere, the others at a space. */
		public boolean isWordWrap() {
			return !(language.equals("zh") || language.equals("ja") || language.equals("th"));
		}

		/** Where to split text without spaces: at the middle, or -1 when too short to split. */
		public int indexOfSplit(String text, int middle) {
			return text.length() < 2 ? -1 : middle;
		}
	}
}
