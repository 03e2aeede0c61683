package app.config;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.graphics.Color;
import app.settings.Settings;
import app.store.ItemKind;

/**
 * The descriptor of one app of this build: the all-apps hub (id 33) or one of its games. Settings
 * keeps one per id (Settings.getGameById, getGameByName) and the current one (Settings.current).
 *
 * The first commit reads the app id under several names: appId, id, gameId, gameIndex, typeId,
 * mode, code, appType, flavor, variant, version, versionCode, uiVersion, mainGameId, gameType,
 * productId and language all hold this entry's id.
 */
public class AppSettings {

	// the entry's id, under each name its readers use
	public int id;
	public int appId;
	public int gameId;
	public int gameIndex;
	public int typeId;
	public int mode;
	public int code;
	public int appType;
	public int flavor;
	public int variant;
	public int version;
	public int versionCode;
	public int uiVersion;
	public int mainGameId;
	public int gameType;
	public int productId;
	/** The game type of the entry's packs. */
	public int language;

	/** Two-letter code ("CW", "WS", ...); lowercased plus a dot it is the game's prefs prefix. */
	public String name;
	/** Analytics and screen-name prefix. */
	public String prefix;
	/** Image key: "allapps/" + key + "_bg.jpg". */
	public String key;
	/** Catalog code of the game's packs. */
	public String appCode;
	public String catalogName;
	public String packCode;
	public String extraName;
	public String profile;
	public String versionName = "1.0";
	/** Build flags; MainMenuScreen looks for Settings.helpFlag ("help": help opens on its page, with a play button where the game has a tutorial). */
	public String flags = "help";
	public String languageCode = "en";
	public String country = "";
	public String wordFilter = "";
	public String variantCode = "";
	public String edition;
	public String serverUrl = "";
	public String dataSource;
	/** The game's record table (its code), under each name its readers use. */
	public String userId;
	public String accountId;
	public String sessionId;
	public String deviceId = "";
	public String deviceKey = "";
	/** Store ids for the share text, and the web page. */
	public String googlePlayId = "";
	public String amazonId = "";
	public String webLink = "";

	public int languageId = 1;
	public int platform;
	public int accountType;
	public int levelId;
	/** Coins for watching a video. */
	public int coinRate = 20;
	public int difficulty;
	public int displayMode;
	/** Coins a new player starts with (GameSettings.getStoredLetterCount before anything is stored): one game's unlock. */
	public int letterCount = 100;
	public int dataVersion = 1;
	/**
	 * Coins to unlock the game in the hub; 0: free, always unlocked. The hub itself is free; each
	 * game is unlocked with coins (or comes unlocked when installed on its own).
	 */
	public int price;
	public ItemKind kind = ItemKind.PACK;

	public boolean enabled = true;
	public boolean unlocked;
	public boolean hasPacks;
	public boolean skipResume;
	public boolean usesDictionary = true;
	public boolean halfCostOffer;
	public boolean debug;
	public boolean interstitialsEnabled = true;
	public boolean rewardedEnabled = true;
	public boolean coinMode = true;
	public boolean coinsEnabled = true;
	public boolean useAlternateText;
	public boolean useTouchControls = true;
	public boolean deferHintLayout;
	public boolean roundedIds;
	public boolean scaleTimes;
	public boolean showLanguageName;
	public boolean boosted;
	public boolean hasLocalPacks;
	public boolean usesPacks;
	public boolean hasGenericPackList;
	public boolean commandsVisible = true;
	public boolean showStore = true;
	public boolean showBonus;
	public boolean freeHints;
	public boolean scoreByLevel;
	/** Grid games ask one fixed price per hint rather than a price by the cells it uncovers. */
	public boolean fixedHintPrices;
	/** Coins given by the daily bonus and by the free-coins offer after ten minutes of play. */
	public int dailyBonus = 25;
	public int freeCoins;
	/** What the game offers on its game view: high scores, levels, a new game, a series of pack puzzles. */
	public boolean hasHighScores;
	public boolean hasLevels;
	public boolean canStartNewGame;
	public boolean hasSeries;

	public AppSettings(int id, String name) {
		this.id = appId = gameId = gameIndex = typeId = mode = code = appType = flavor = variant = version = versionCode = uiVersion = mainGameId = gameType = productId = language = id;
		this.name = name;
		this.prefix = name.toLowerCase();
		this.key = prefix;
		this.appCode = name;
		this.catalogName = name;
		this.edition = name;
		this.dataSource = name;
		this.packCode = name;
		this.profile = userId = accountId = sessionId = name;
		this.hasPacks = id == 31 || id == 39;
		this.usesPacks = CharTypes.usesExtendedCatalog(id);
		this.freeCoins = id == 29 ? 10 : 25;
		this.price = id == 33 ? 0 : 100;
		this.hasHighScores = !CharTypes.hasLevelScreen(id);
		this.hasLevels = CharTypes.usesLevels(id);
		this.canStartNewGame = !CharTypes.hasLevelScreen(id) && id != 33;
		this.hasSeries = id == 29;
		if (id == 35 || id == 37 || id == 39)
			this.kind = ItemKind.BOOK;
	}

	/** This build, the all-apps edition, keeps its app-wide keys under "aa.". */
	public boolean useAaPrefix() {
		return true;
	}

	public boolean isPremium() {
		return false;
	}

	public boolean isPaid() {
		return false;
	}

	public boolean isAdFree() {
		return false;
	}

	public boolean isDeluxe() {
		return false;
	}

	public boolean isRestricted() {
		return false;
	}

	public boolean isFlatRate() {
		return false;
	}

	public boolean isChallenge() {
		return false;
	}

	public boolean isMultiGame() {
		return false;
	}

	public boolean isNameShown() {
		return true;
	}

	/** The all-apps hub, whose game views are the games it holds. */
	public boolean isHub() {
		return id == 33;
	}

	/** An entry that stands for no game yet. */
	public boolean isPlaceholder() {
		return false;
	}

	/** Whether the device shows a clock, so a setting can hide the game's. */
	public boolean hasClock() {
		return true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isDetailed() {
		return false;
	}

	public String getName() {
		return getTitle();
	}

	public boolean isTablet() {
		DeviceInfo.ScreenSize size = AppHost.instance.getDisplay().screenSize;
		return size == DeviceInfo.ScreenSize.SMALL_TABLET || size == DeviceInfo.ScreenSize.LARGE_TABLET;
	}

	/** The app's name: string 2 + 2 * its index (Settings.getAppIndex); its description follows. */
	public String getTitle() {
		return AppHost.instance.getString(2 + 2 * Settings.getAppIndex(id));
	}

	public String getText() {
		return getTitle();
	}

	/** Store page of this app: the Play, Amazon or App Store link. */
	public String getStoreLink(LoginProvider store, boolean web) {
		String storeId = getStoreId(store, false);
		switch (store) {
		case AMAZON:
			return web ? "https://www.amazon.com/gp/mas/dl/android?p=" + storeId : "amzn://apps/android?p=" + storeId;
		case APPLE:
			return "https://apps.apple.com/app/" + storeId;
		default:
			return web ? "https://play.google.com/store/apps/details?id=" + storeId : "market://details?id=" + storeId;
		}
	}

	public String getStoreId(LoginProvider store, boolean premium) {
		return "com.example." + name.toLowerCase() + (premium ? ".premium" : "");
	}

	public Color getThemeColor() {
		return ColorName.PRIMARY;
	}
}
