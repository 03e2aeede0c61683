/*
 * Stores and reads the app's saved state in the preference store inherited from PreferencesBase:
 * the current game, high scores, purchase and pack records, "new game" markers, and display and
 * privacy choices. It also builds the settings-screen items that edit those values. Keys come in
 * two namespaces: `prefix`, the per-mode game prefix that `modePrefix` computes, and
 * `settingsPrefix`, which holds app-wide settings. Keys written by one method are read back by a
 * matching getter, so a key string must be changed in both places together. Some writers commit at
 * once; others leave the commit to `save()` or to a later committing write.
 */
package app.settings;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.Platform;
import app.advert.StringIds;
import app.book.ContentItem;
import app.book.DatedScore;
import app.book.HighScoreTable;
import app.book.ItemCatalog;
import app.book.ItemProgress;
import app.book.ScoreTable;
import app.core.LanguageIds;
import app.core.AssetCache;
import app.core.GameMode;
import app.settings.Settings;
import app.graphics.Color;
import app.bonus.Bonus;
import app.screen.LegalPages;
import app.screen.ScreenHolder;
import app.util.IntCodec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public abstract class GameSettings extends PreferencesBase {
	public abstract void initialize();


	public abstract app.book.ContentItem loadCurrentGame();

	/**
	 * Returns true in this base class; it is public and non-final, so subclasses can override it.
	 */
	public boolean supportsFeature() {
		return true;
	}

	public abstract app.book.ContentItem createGame(boolean demo);
	/**
	 * Indexed in parallel with `colorNames`: entry i is the colour for name i. Slots 4 and 5
	 * (chestnut and gold) are null here and are filled in by the constructor.
	 */
	public Color [] buttonColors = { ColorName.BLACK, ColorName.WHITE, ColorName.ICE, ColorName.BLUE,
			null, null,
			ColorName.GRAY, ColorName.CREAM, ColorName.YELLOW, ColorName.GREEN };
	public String [] colorNames = { "black", "white", "ice", "blue",
			"chestnut", "gold",
			"grey", "cream",  "yellow", "green" };


	/**
	 * Settings row that opens the consent manager's settings screen. If no consent manager is
	 * available, it shows an "unavailable" message instead. Its summary line is empty.
	 */
	private class PrivacySettingsItem extends BaseSettingItem {
		@Override
		public String getSummary() {
			return "";
		}

		@Override
		public void onClick() {
			System.out.println("Display Consent Manager Settings");
			if (AppHost.instance.isConsentManagerAvailable()) {
				AppHost.instance.consentManager().showSettings();
			} else {
				ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.CONSENT_SETTINGS_UNAVAILABLE));
			}
		}
	}

	/**
	 * Settings row that opens a legal page. The `accepted` flag is passed straight to
	 * `LegalPages.show`: `addPrivacyItems` uses false for the privacy policy and true for the
	 * terms and conditions.
	 */
	private class LegalItem extends BaseSettingItem {
		boolean accepted;

		public LegalItem(boolean accepted) {
			this.accepted = accepted;
		}

		@Override
		public String getSummary() {
			return "";
		}

		@Override
		public void onClick() {
			LegalPages.show(ScreenHolder.instance.getMainView(), accepted);
		}
	}

	/** The word font sizes the settings offer (preferences.wordFontSize). */
	public static final int [] fontSizes = { 12, 15, 18, 21, 24, 28, 32 };

	public static final int [] gridSizes = { 8, 10, 11, 12, 14, 15, 16, 18, 20, 21, 22, 24, 26, 28, 30, 32, 36, 40, 45, 50, 60 };

	/**
	 * The field initialisers, including `highScores`, run before this body. The two `createRect`
	 * calls complete the chestnut and gold entries of `buttonColors`, so that array has no nulls
	 * once construction is done.
	 */
	public GameSettings(String prefix) {
		super(prefix);
		buttonColors [4] = AppHost.instance.createRect(255, 176, 126, 89);
		buttonColors [5] = AppHost.instance.createRect(255, 212, 175, 55);
	}

	/**
	 * Gives the key prefix for a game mode. For example, a mode with its own settings named
	 * "Daily" gives "daily."; a mode without its own settings gives "", so it shares the
	 * unprefixed keys.
	 */
	public static String modePrefix(GameMode mode, String name) {
		if (mode.hasOwnSettings()) {
			return name.toLowerCase() + ".";
		}
		return "";
	}

	/**
	 * Returns the flag's value from before this call and sets it if needed. The first call in a
	 * namespace returns false; every later call returns true. The key is under `prefix`, so each
	 * mode has its own first-run flag.
	 */
	public boolean checkAndMarkFirstRun() {
		boolean hasBeenRun = prefs.getBoolean(prefix + "has_been_run", false);
		if (!hasBeenRun) {
			prefs.saveBoolean(prefix + "has_been_run", true);
		}
		return hasBeenRun;
	}

	// The value is stored twice, scrambled differently, so that tampering can be detected
	private void writeEncodedValues(String key1, String key2, int base1, int offset1, int mult1, int offset2, int mult2) {
		// With the arguments from `saveEncodedWordCount`, a value of 10 is written as (237+10)*499
		// XOR the first mask under key1, and as (173+10)*283 XOR the second mask under key2.
		prefs.setInt(settingsPrefix + key1, (offset1 + base1) * mult1 ^ 0x106d643d);
		prefs.setInt(settingsPrefix + key2, (offset2 + base1) * mult2 ^ 0x332d3055);
	}

	/**
	 * Writes both encoded copies and commits at once.
	 */
	public void saveEncodedWordCount(int country) {
		writeEncodedValues("wordEncoding", "letterList", country, 237, 499, 173, 283);
		prefs.commit();
	}

	/**
	 * Undoes `writeEncodedValues` for the argument order used by `getStoredLetterCount`: key1 is
	 * XORed back, divided by the fourth argument and reduced by the third; key2 is divided by the
	 * sixth argument and reduced by the fifth. Tracing the stored 10: 247*499 / 499 - 237 = 10,
	 * and 183*283 / 283 - 173 = 10. The copies agree, so 10 is returned. If the copies disagree
	 * the result is 0; if both keys are absent (both read as 0) it is Integer.MIN_VALUE.
	 */
	public int decodeStoredValue(String key1, String key2, int base1, int offset1, int mult1, int offset2) {
		int v1 = prefs.getIntWithDefault(settingsPrefix + key1, 0);
		int v2 = prefs.getIntWithDefault(settingsPrefix + key2, 0);
		if (v1 == 0 && v2 == 0) {
			return Integer.MIN_VALUE;
		}
		v1 = (v1 ^ 0x106d643d) / offset1 - base1;
		v2 = (v2 ^ 0x332d3055) / offset2 - mult1;
		return v1 == v2 ? v1 : 0;
	}

	/**
	 * When nothing has been stored (MIN_VALUE), falls back to the app-wide letter count. That
	 * count is multiplied by 4 when the "formerIOSACUser" flag is set. A mismatch between the two
	 * copies comes back as 0 and is returned unchanged.
	 */
	public int getStoredLetterCount() {
		int letterCount = decodeStoredValue("wordEncoding", "letterList", 237, 499, 173, 283);
		if (letterCount == Integer.MIN_VALUE) {
			letterCount = Settings.getAppSettings().letterCount;
			if (prefs.getBoolean("aa.preferences.formerIOSACUser", false))
				letterCount *= 4;
		}
		return letterCount;
	}


	public void setRemoteAccountDisabled(boolean remoteAccountDisabled) {
		prefs.saveBoolean(settingsPrefix + "remoteAccountDisabled", remoteAccountDisabled);
	}

	public boolean isRemoteAccountDisabled() {
		return prefs.getBoolean(settingsPrefix + "remoteAccountDisabled", false);
	}

	/**
	 * The game-server account's name and password (IdentificationManager), null until the server
	 * gives them.
	 */
	public String getUserName() {
		return prefs.getString(settingsPrefix + "user_name", null);
	}

	public String getPassword() {
		return prefs.getString(settingsPrefix + "user_password", null);
	}

	public void setCredentials(String userName, String password) {
		prefs.setString(settingsPrefix + "user_name", userName);
		prefs.setString(settingsPrefix + "user_password", password);
		prefs.commit();
	}

	public void save() {
		prefs.commit();
	}


	/**
	 * Reads a list written by `saveSpecialChecksums`. A missing key gives an empty array rather
	 * than null. Either way, the list is printed to standard output.
	 */
	private int[] loadPersistedPacks(String pname) {
		String array = prefs.getString(settingsPrefix + pname, null);
		if (array == null) {
			System.out.println("Persisted Packs Purchased = []");
			return new int[0];
		}
		int[] ids = IntCodec.parse(array);
		System.out.print("Persisted Packs Purchased = [");
		boolean first = true;
		for (int i : ids) {
			if (first) {
				first = false;
			} else {
				System.out.print(',');
			}
			System.out.print(i);
		}
		System.out.println("]");
		return ids;
	}

	/**
	 * Walks every catalog and keeps the ids of listed bonuses whose value is above zero.
	 * `purchased` selects which listing `getListedItems` returns. The ids are stored as one
	 * `IntCodec` string. This method does not commit.
	 */
	private void saveSpecialChecksums(String prefsKey, boolean purchased) {
		ArrayList purchaseIds = new ArrayList<>();
		Iterator catalogs = ItemCatalog.getAllCatalogs().iterator();
		while (catalogs.hasNext()) {
			for (Bonus p : (ArrayList<Bonus>) ((ItemCatalog) catalogs.next()).getListedItems(purchased)) {
				if (p.getValue() > 0) {
					purchaseIds.add(Integer.valueOf(p.getId()));
				}
			}
		}
		int[] array = new int[purchaseIds.size()];
		for (int i = 0; i < purchaseIds.size(); ++i) {
			array[i] = (Integer) purchaseIds.get(i);
		}
		String list = IntCodec.format(array);
		prefs.setString(settingsPrefix + prefsKey, list);
	}

	public void saveSpecialChecksumsA() {
		saveSpecialChecksums("specialChecksums", false);
	}

	public void saveSpecialChecksums2() {
		saveSpecialChecksums("specialChecksums2", true);
	}

	public int [] getSpecialChecksums() {
		return loadPersistedPacks("specialChecksums");
	}

	public int[] getSpecialChecksums2() {
		return loadPersistedPacks("specialChecksums2");
	}
	/**
	 * Splits the stored comma-joined string. An absent or empty value gives an empty list, so a
	 * reason containing a comma would come back as two entries.
	 */
	public ArrayList getReasons() {
		String value = prefs.getString(settingsPrefix + "reasons", null);
		ArrayList reasons = new ArrayList();
		if (value == null || value.length() == 0) {
			return reasons;
		}
		String [] parts = value.split(",");
		for (String p : parts) {
			reasons.add(p);
		}
		return reasons;
	}
	/**
	 * Joins the reasons with commas in list order, with no sorting. An empty list is stored as ""
	 * and reads back as empty.
	 */
	public void saveReasons(ArrayList reasons) {
		StringBuilder r = new StringBuilder();
		for (int i = 0; i < reasons.size(); i++) {
			if (i != 0) { r.append(','); }
			String reason = (String)reasons.get(i);
			r.append(reason);
		}
		prefs.putString(settingsPrefix + "reasons", r.toString());
	}
	/**
	 * An absent key gives an empty array, so callers never get null.
	 */
	public int [] getWorkingData() {
		String wd = prefs.getString(settingsPrefix + "workingData1", null);
		if (wd == null) {
			return new int [0];
		}
		return IntCodec.parse(wd);
	}
	public void saveWorkingData(int [] data) {
		String s = IntCodec.format(data);
		prefs.setString(settingsPrefix + "workingData1", s);
	}
	/**
	 * Stores the purchase items in four parallel keys, one position per item: product ids,
	 * amounts, one character for permanence ("A" if permanent, "W" otherwise), and the first
	 * character of the kind ("P" when the kind is null or empty). For example, items (5, 3,
	 * permanent, "GAME") and (7, 1, not permanent, null) give "A W" as "AW" and kinds as "GP".
	 * Nothing is committed here.
	 */
	public void saveTempChecksums(ArrayList puzzleTypes) {
		int count = puzzleTypes.size();
		int [] checksums1 = new int[count];
		int [] checksums2 = new int [puzzleTypes.size()];
		StringBuilder available = new StringBuilder();
		StringBuilder kinds = new StringBuilder();
		for (int i = 0; i < count; ++i) {
			PurchaseItem puzzle = (PurchaseItem)puzzleTypes.get(i);
			checksums1[i] = puzzle.productId;
			checksums2[i] = puzzle.amount;
			available.append(puzzle.permanent ? "A" : "W");
			String kind = puzzle.kind;
			if (kind != null && kind.length() > 0) {
				kinds.append(puzzle.kind.charAt(0));
			} else {
				kinds.append("P");
			}
		}
		String checksum1String = IntCodec.format(checksums1);
		String checksum2String = IntCodec.format(checksums2);
		prefs.setString(settingsPrefix + "tempChecksums1", checksum1String);
		prefs.setString(settingsPrefix + "tempChecksums2", checksum2String);
		prefs.setString(settingsPrefix + "tempChecksums3", available.toString());
		prefs.setString(settingsPrefix + "tempChecksums4", kinds.toString());
	}

	/**
	 * Rebuilds the items from the four keys written by `saveTempChecksums`, using position i of
	 * each. A missing first key gives an empty list. Kind character 'P' becomes "PACK", 'G'
	 * becomes "GAME", and any other character becomes a null kind. So an item saved with no kind
	 * comes back as "PACK". The availability string must be present whenever the id list is.
	 */
	public ArrayList loadTempChecksums() {
		ArrayList puzzleTypes = new ArrayList();
		String tempChecksums1 = prefs.getString(settingsPrefix + "tempChecksums1", null);
		if (tempChecksums1 == null) {
			return puzzleTypes;
		}
		int [] checksums1 = IntCodec.parse(tempChecksums1);
		String tempChecksums2 = prefs.getString(settingsPrefix + "tempChecksums2", null);
		int [] checksums2 = IntCodec.parse(tempChecksums2);
		String t3 = prefs.getString(settingsPrefix + "tempChecksums3", null);
		String t4 = prefs.getString(settingsPrefix + "tempChecksums4", null);
		for (int i = 0; i < checksums1.length; ++i) {
			String kind = null;
			if (t4 != null) {
				if (t4.charAt(i) == 'P') {
					kind = "PACK";
				} else if (t4.charAt(i) == 'G') {
					kind = "GAME";
				}
			}
			boolean isAvailable = t3.charAt(i) == 'A';
			PurchaseItem puzzle = new PurchaseItem(checksums1[i], checksums2[i], isAvailable, kind);
			puzzleTypes.add(puzzle);
		}
		return puzzleTypes;
	}

	/**
	 * Stores both strings and commits at once. The getters below treat an empty stored string the
	 * same as an absent one.
	 */
	public void saveExtraChecksums(String e1, String e2) {
		prefs.putString(settingsPrefix + "extraChecksums1", e1);
		prefs.putString(settingsPrefix + "extraChecksums2", e2);
		prefs.commit();
	}
	public String getExtraChecksums1() {
		String value = prefs.getString(settingsPrefix + "extraChecksums1", null);
		return value != null && value.length() > 0 ? value : null;
	}
	public String getExtraChecksums2() {
		String value = prefs.getString(settingsPrefix + "extraChecksums2", null);
		return value != null && value.length() > 0 ? value : null;
	}
	/**
	 * Clears by writing "", which the getters report as null. Unlike the save, this does not
	 * commit.
	 */
	public void clearExtraChecksums() {
		prefs.setString(settingsPrefix + "extraChecksums1", "");
		prefs.setString(settingsPrefix + "extraChecksums2", "");
	}

	/**
	 * The toggle uses the same key that `isHintConfirmSkipped` reads and `setDoNotConfirmHintUse`
	 * writes.
	 */
	public void addHintConsentItem(SettingsGroup group) {
		ToggleSetting ch = new ToggleSetting();
		SettingsValue item = new SettingsValue(StringIds.DO_NOT_CONFIRM_HINT_USE, settingsPrefix + "preferences.doNotConfirmHintUse", ch);
		group.addItem(item);
	}

	public long getDoId() {
		return prefs.getLong(settingsPrefix + "do_id", 0);
	}
	public void setDoId(long id) {
		prefs.setLong(settingsPrefix + "do_id", id);
	}
	/**
	 * A restricted install gets no coin offers for videos, as CoinsDialog gives it none: the
	 * offer-of-the-day cooldown (do_id) is put off for good.
	 */
	public void applyRestrictions() {
		setDoId(Long.MAX_VALUE);
	}
	public long getEcId() {
		return prefs.getLong(settingsPrefix + "ec_id", 0);
	}
	public void setEcId(long id) {
		prefs.setLong(settingsPrefix + "ec_id", id);
	}
	/**
	 * Stored under `prefix`, not `settingsPrefix`, so each game mode has its own value; the
	 * neighbouring ids are shared across modes.
	 */
	public long getExId() {
		return prefs.getLong(prefix + "ex_id", 0);
	}
	public void setExId(long id) {
		prefs.setLong(prefix + "ex_id", id);
	}
	public void setNewVersionSeenTime(long time) {
		prefs.setLong(settingsPrefix + "new_version_seen_time", time);
	}
	public long getNewVersionSeenTime() {
		return prefs.getLong(settingsPrefix + "new_version_seen_time", 0);
	}
	public boolean hasOpenedCurrency() {
		return prefs.getBoolean(settingsPrefix + "has_opened_currency", false);
	}
	public void markCurrencyOpened() {
		prefs.saveBoolean(settingsPrefix + "has_opened_currency", true);
		prefs.commit();
	}
	public boolean hasOpenedPackMenu() {
		return prefs.getBoolean(settingsPrefix + "has_opened_pack_menu", false);
	}
	public void markPackMenuOpened() {
		prefs.saveBoolean(settingsPrefix + "has_opened_pack_menu", true);
		prefs.commit();
	}

	public void setGamesPurchased(ArrayList ids) {
		saveStringList(settingsPrefix + "games_purchased", ids);
	}

	/**
	 * A duplicate id is ignored. `saveStringList` sorts the list before storing it and commits.
	 */
	public void addGamePurchased(String id) {
		ArrayList ids = getGamesPurchased();
		if (ids.contains(id)) {
			return;
		}
		ids.add(id);
		saveStringList(settingsPrefix + "games_purchased", ids);
	}

	public ArrayList getGamesPurchased() {
		return loadStringList(settingsPrefix + "games_purchased");
	}

	/**
	 * Any existing entry that starts with `id` is dropped, and one entry "id-expiry" is appended.
	 * Note that this is a prefix match, so id "ab" also removes "abc-…". The expiry is now plus 14
	 * days (1,209,600,000 ms); the long cast keeps the multiplication from overflowing int.
	 */
	public void addNewGame(String id) {
		String[] ids = null;
		String values = prefs.getString(settingsPrefix + "new_games", "");
		if (values.length() != 0) {
			ids = values.split(",");
		}
		ArrayList newIds = new ArrayList();
		if (ids != null) {
			for (int i = 0; i < ids.length; ++i) {
				if (!ids[i].startsWith(id)) {
					newIds.add(ids[i]);
				}
			}
		}
		// new games stay marked for two weeks
		long expiry = System.currentTimeMillis() + 14 * 24 * 3600 * (long)1000;
		newIds.add(id + "-" + Long.toString(expiry));
		saveStringList(settingsPrefix + "new_games", newIds);
	}

	/**
	 * Appends "id-0" for each id with no duplicate check. An expiry of 0 means the entry never
	 * lapses, and `extractExpiredGames` reports it in `pids`.
	 */
	public void addNewGames(ArrayList ids) {
		String[] oldIds = null;
		String values = prefs.getString(settingsPrefix + "new_games", "");
		if (values.length() != 0) {
			oldIds = values.split(",");
		}
		ArrayList allIds = new ArrayList();
		if (oldIds != null) {
			for (int i = 0; i < oldIds.length; ++i) {
				allIds.add(oldIds[i]);
			}
		}
		for (int i = 0; i < ids.size(); ++i) {
			allIds.add((String)ids.get(i) + "-0");
		}
		saveStringList(settingsPrefix + "new_games", allIds);
	}

	/**
	 * Each entry is read as a two-character id, one separator, then an expiry in milliseconds. For
	 * example, "ab-0" gives id "ab" and expiry 0. An entry is kept and its id returned when its
	 * expiry is 0 or not yet passed; zero-expiry ids are also added to `pids`. Entries that are
	 * expired, shorter than four characters or unparseable are dropped. The list is rewritten only
	 * when something was dropped. An empty stored string splits to one "" entry, which counts as a
	 * drop and is saved back as "".
	 */
	public ArrayList extractExpiredGames(ArrayList pids) {
		ArrayList returnIds = new ArrayList();
		ArrayList newIds = new ArrayList();
		String str = prefs.getString(settingsPrefix + "new_games", "");
		String[] ids = str.split(",");
		long millis = System.currentTimeMillis();
		boolean isModified = false;
		for (int i = 0; i < ids.length; ++i) {
			if (ids[i].length() < 4) {
				isModified = true;
			} else {
				String id = ids[i].substring(0, 2);
				String time = ids[i].substring(3);
				try {
					long expiry = Long.parseLong(time);
					if (expiry == 0 || millis <= expiry) {
						returnIds.add(id);
						if (expiry == 0) {
							pids.add(id);
						}
						newIds.add(ids[i]);
					} else {
						isModified = true;
					}
				} catch (NumberFormatException ee) {
					isModified = true;
				}
			}
		}
		if (isModified) {
			saveStringList(settingsPrefix + "new_games", newIds);
		}
		return returnIds;
	}

	public void setVersionHappyToSkip(String tag) {
		prefs.setString(settingsPrefix + "version_happy_to_skip", tag);
	}
	public String getVersionHappyToSkip() {
		return prefs.getString(settingsPrefix + "version_happy_to_skip", null);
	}
	protected SettingsValue createAnimationItem(SettingsGroup mainGroup) {
		ToggleSetting setting = new ToggleSetting(true);
		SettingsValue item = new SettingsValue(StringIds.ENABLE_ANIMATIONS, settingsPrefix + "enableAnimations", setting);
		mainGroup.addItem(item);
		return item;
	}

	public boolean isAnimationsEnabled() {
		return prefs.getBoolean(settingsPrefix + "enableAnimations", true);
	}

	protected SettingsValue createOldStyleUiItem(SettingsGroup mainGroup) {
		ToggleSetting setting = new ToggleSetting();
		// `Settings.oldStyleUi` holds the inverse of the stored preference, both here and in the
		// listener. A stored true therefore turns the old-style flag off.
		Settings.oldStyleUi = !prefs.getBoolean(settingsPrefix + "preferences.old_style_user_interface", false);
		setting.setListener(new SettingsListener() {
			@Override
			public void onChanged(SettingsItem item) {
				Settings.oldStyleUi = !prefs.getBoolean(settingsPrefix + "preferences.old_style_user_interface", false);
			}
		});
		SettingsValue oldStyleUiValue = new SettingsValue(StringIds.OLD_STYLE_USER_INTERFACE, settingsPrefix + "preferences.old_style_user_interface", setting);
		mainGroup.addItem(oldStyleUiValue);
		return oldStyleUiValue;
	}

	/**
	 * Runs once per settings namespace: the "_migrated" flag stops later runs. The migration is
	 * skipped when the UI version is 33. It stores true in the preference, which by the inversion
	 * in `createOldStyleUiItem` means `oldStyleUi` false.
	 */
	public void migrateOldStyleUserInterface() {
		if (!prefs.getBoolean(getSettingsPrefix() + "preferences.old_style_user_interface_migrated", false)
				&& Settings.getAppSettings().uiVersion != 33) {
			prefs.saveBoolean(getSettingsPrefix() + "preferences.old_style_user_interface_migrated", true);
			prefs.saveBoolean(getSettingsPrefix() + "preferences.old_style_user_interface", true);
			Settings.oldStyleUi = false;
		}
	}

	/**
	 * The item is built by the `AssetCache` builder, and the grid layout is applied to the cached
	 * choice setting after the item is created.
	 */
	protected SettingsValue createLocaleItem(SettingsGroup mainGroup) {
		AssetCache builder = AssetCache.builder();
		SettingsValue item = builder.create(this);
		DeviceInfo dim = AppHost.instance.getDisplay();
		applyScreenLayout(dim);
		mainGroup.addItem(item);
		return item;
	}

	/**
	 * The choice grid is 2 columns wide, with 3 rows on a small phone and 4 rows otherwise.
	 */
	public void applyScreenLayout(DeviceInfo dim) {
		ChoiceSetting setting = (ChoiceSetting)AssetCache.settingsCache.get();
		setting.setColumns(2);
		setting.setRows(dim.screenSize == DeviceInfo.ScreenSize.SMALL_PHONE ? 3 : 4);
	}

	public void refresh() {
	}

	/**
	 * Loads the high scores first, then sets the language label (default "en") and the country
	 * code (default `Settings.defaultCountry`). The numeric identity is derived from the country
	 * code through `LanguageIds.fromRegion`.
	 */
	public void loadCurrentGameInto(ContentItem game) {
		loadHighScores();
		game.setLabel(prefs.getString(prefix.length() > 0 ? prefix + "currentGame.langCode" : "currentGame.langCode", "en"));
		String cc = prefs.getString(prefix.length() > 0 ? prefix + "currentGame.countryCode" : "currentGame.countryCode",
				Settings.defaultCountry);

		int adaptive = LanguageIds.fromRegion(cc);
		game.setIdentity(adaptive, cc);
	}
	public ContentItem applyDefaultLocale(ContentItem game) {
		game.setIdentity(Settings.currentId, Settings.defaultCountry);
		return game;
	}
	/**
	 * Writes each field of the progress object to its own "currentGame." key under `prefix`.
	 * Throughout this class, the `prefix.length() > 0` ternary builds the same key as plain
	 * concatenation would. On the Swing platform a null subtitle is stored as "" instead of null.
	 */
	public void saveCurrentGame(ContentItem cg, ItemProgress g) {
		prefs.setLong(prefix.length() > 0 ? prefix + "currentGame.gameId" : "currentGame.gameId", g.getLevelValue());
		prefs.setInt(prefix.length() > 0 ? prefix + "currentGame.gameNumInPack" : "currentGame.gameNumInPack", g.getStreak());
		prefs.setLong(prefix.length() > 0 ? prefix + "currentGame.creationTime" : "currentGame.creationTime", g.getLastSeen());
		prefs.setLong(prefix.length() > 0 ? prefix + "currentGame.lastPlayedTime" : "currentGame.lastPlayedTime", g.getLastTimeValue());
		prefs.setLong(prefix.length() > 0 ? prefix + "currentGame.packId" : "currentGame.packId", g.getCardId());
		prefs.putString(prefix.length() > 0 ? prefix + "currentGame.langCode" : "currentGame.langCode", cg.getLabel());
		if (cg.getSubtitle() == null && AppHost.instance.getPlatform() == Platform.SWING) {
			prefs.putString(prefix.length() > 0 ? prefix + "currentGame.countryCode" : "currentGame.countryCode",
					"");
		} else {
			prefs.putString(prefix.length() > 0 ? prefix + "currentGame.countryCode" : "currentGame.countryCode",
					cg.getSubtitle());
		}
		prefs.setInt(prefix.length() > 0 ? prefix + "currentGame.items_to_find" : "currentGame.items_to_find",
				g.getTotalCount());
		prefs.setInt(prefix.length() > 0 ? prefix + "currentGame.items_found" : "currentGame.items_found",
				g.getCorrectCount());
		prefs.setBoolean(prefix.length() > 0 ? prefix + "currentGame.game_started" : "currentGame.game_started",
				g.isComplete());
		prefs.setBoolean(prefix.length() > 0 ? prefix + "currentGame.game_completed" : "currentGame.game_completed",
				g.isNew());
		prefs.setInt(prefix.length() > 0 ? prefix + "currentGame.aids_used" : "currentGame.aids_used",
				g.getSessions());
		prefs.setInt(prefix.length() > 0 ? prefix + "currentGame.penalty_time_added" : "currentGame.penalty_time_added",
				g.getPoints());
		prefs.setInt(prefix.length() > 0 ? prefix + "currentGame.coins_earned" : "currentGame.coins_earned",
				g.getExtraPoints());
		saveGameSource(g.getSettings().isAlternate());
		prefs.setInt(prefix.length() > 0 ? prefix + "currentGame.gameTime" : "currentGame.gameTime",
				g.getRepsValue());
	}

	/**
	 * `addScore` gives a negative position when the score does not enter the table; in that case
	 * nothing is written. Otherwise every filled slot, up to the first null, is rewritten with its
	 * score and packed date, along with the insert count and slot count, and the store is
	 * committed. These keys carry no prefix, so they are shared by all modes.
	 */
	public int saveHighScore(int index, int time) {
		int pos = highScores.addScore(index, time);
		if (pos >= 0) {
			// save it
			ScoreTable table = highScores.getTable(index);
			DatedScore [] scores = table.getSlots();
			int count = 0;
			while (count < scores.length && scores[count] != null) {
				prefs.setInt("high_score." + index + "." + count, scores[count].score);
				prefs.setInt("high_score." + index + "." + count + ".when", scores[count].date.getPacked());
				++count;
			}
			prefs.setInt("high_score." + index + ".num_games", table.getInsertCount());
			prefs.setInt("high_score." + index + ".num", count);
			prefs.commit();
		}
		return pos;
	}
	public HighScoreTable getHighScores() {
		return highScores;
	}
	/**
	 * A missing slot count defaults to -1, which leaves the table's slots untouched. Loading a
	 * table stops at the first score that is zero or below, so later slots are not read.
	 */
	public void loadHighScores() {
		ScoreTable [] scoreTables = highScores.getTables();
		for (int i = 0; i < scoreTables.length; ++i) {
			int numPlayed = prefs.getIntWithDefault("high_score." + i + ".num_games", 0);
			int numInTable = prefs.getIntWithDefault("high_score." + i + ".num", -1);
			ScoreTable table = scoreTables[i];
			table.setInsertCount(numPlayed);
			for (int j = 0; j < numInTable; ++j) {
				int scoreValue = prefs.getIntWithDefault("high_score." + i + "." + j, -1);
				int scoreTime = prefs.getIntWithDefault("high_score." + i + "." + j + ".when", 0);
				if (scoreValue <= 0) {
					break;
				}
				table.setSlot(j, scoreValue, scoreTime);
			}
		}
	}
	/**
	 * Initialised from `HighScoreTable.getInstance()` before the constructor body runs, even
	 * though it is declared here.
	 */
	protected HighScoreTable highScores = HighScoreTable.getInstance();

	/**
	 * Sorts the caller's list in place before joining it with commas and committing, so the caller
	 * sees the new order. Values must not contain commas.
	 */
	public void saveStringList(String key, ArrayList values) {
		Collections.sort(values);
		StringBuilder r = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i != 0) { r.append(","); }
			String id = (String)values.get(i);
			r.append(id);
		}
		prefs.putString(key, r.toString());
		prefs.commit();
	}
	public ArrayList loadStringList(String key) {
		ArrayList list = new ArrayList();
		String items = prefs.getString(key, null);
		if (items == null || items.length() == 0) { return list; }
		String [] previous = items.split(",");
		for (int i = 0; i < previous.length; i++) {
			list.add(previous[i]);
		}
		return list;
	}
	/**
	 * Sorts the caller's list numerically in place, then joins the numbers with commas and
	 * commits.
	 */
	public void saveIntList(String key, ArrayList values) {
		Collections.sort(values);
		StringBuilder r = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i != 0) {
				r.append(",");
			}
			int id = (Integer)values.get(i);
			r.append(Integer.toString(id));
		}
		prefs.putString(key, r.toString());
		prefs.commit();
	}

	/**
	 * Separates "never saved" from "saved empty": an absent key returns null, while a stored ""
	 * returns an empty list. A non-numeric entry throws `NumberFormatException`.
	 */
	public ArrayList loadIntList(String key) {
		String values = prefs.getString(key, null);
		if (values != null) {
			ArrayList list = new ArrayList();
			if (values.length() == 0) {
				return list;
			}
			String[] nums = values.split(",");
			for (int i = 0; i < nums.length; i++) {
				list.add(Integer.parseInt(nums[i]));
			}
			return list;
		}
		return null;
	}
	public void setUserMessagesViewed(ArrayList userMessagesViewed) {
		saveIntList(settingsPrefix + "user_messages_viewed", userMessagesViewed);
	}
	/**
	 * May return null when no list has been saved yet; see `loadIntList`.
	 */
	public ArrayList getUserMessagesViewed() {
		return loadIntList(settingsPrefix + "user_messages_viewed");
	}
	/**
	 * Merged is the default: this returns the inverse of the stored "seperate" flag, which
	 * defaults to false.
	 */
	public boolean isLangDictCountryMerged() {
		return !prefs.getBoolean(settingsPrefix + "lang_dict_country_seperate", false);
	}
	public int getTutorialRefusals() {
		return prefs.getIntWithDefault(settingsPrefix + "tutorial_refusals", 0);
	}
	/**
	 * Read-modify-write of the counter, without a commit.
	 */
	public void incrementTutorialRefusals() {
		int current = getTutorialRefusals();
		prefs.setInt(settingsPrefix + "tutorial_refusals", current + 1);
	}
	public boolean isHintConfirmSkipped() {
		return prefs.getBoolean(settingsPrefix + "preferences.doNotConfirmHintUse", false);
	}
	public void setDoNotConfirmHintUse(boolean flag) {
		prefs.saveBoolean(settingsPrefix + "preferences.doNotConfirmHintUse", flag);
	}
	/**
	 * Creates the colour store on first use, then looks up the colour stored under the
	 * button-colour key.
	 */
	public Color getButtonColor() {
		if (colorStore == null) {
			colorStore = ColorOptionFactory.create();
		}
		return colorStore.getColor(settingsPrefix + "preferences.buttonColor");
	}
	protected ColorOptionFactory colorStore;
	public int getPlayerRating() {
		return prefs.getInt(prefix.length() > 0 ? prefix + "player_reit" : "player_reit", 0);
	}


	public void setPlayerRating(int playerRating) {
		prefs.setInt(prefix.length() > 0 ? prefix + "player_reit" : "player_reit", playerRating);
	}


	public int getItemsFoundCurrent() {
		return getItemsFound(prefix);
	}
	public int getItemsToFindCurrent() {
		return getItemsToFind(prefix);
	}

	public boolean isIosConsentDealtWith() {
		return prefs.getBoolean(settingsPrefix + "preferences.iosConsentDealtWith", false);
	}

	public void setIosConsentDealtWith(boolean flag) {
		prefs.saveBoolean(settingsPrefix + "preferences.iosConsentDealtWith", flag);
	}

	public boolean isGameCompletedFor(String prefix) {
		return prefs.getBoolean(prefix.length() > 0 ? prefix + "currentGame.game_completed" : "currentGame.game_completed", false);
	}

	/**
	 * Seeds the button colour with "Green" only when no value has been stored yet, so a user's
	 * choice is never overwritten.
	 */
	public void initDefaultButtonColor() {
		String buttonColor = prefs.getString(settingsPrefix + "preferences.buttonColor", null);
		if (buttonColor == null) {
			prefs.setString(settingsPrefix + "preferences.buttonColor", "Green");
		}
	}

	public int getGameId() {
		return getGameId(prefix);
	}
	public int getGameId(String prefix) {
		// The value is stored as a long and narrowed to int here.
		return (int)prefs.getLong(prefix.length() > 0 ? prefix + "currentGame.gameId" : "currentGame.gameId", 0);
	}
	public void setGameIdCurrent(int id) {
		prefs.setLong(prefix + "currentGame.gameId", id);
	}
	public void setGameId(int id) {
		prefs.setLong(prefix.length() > 0 ? prefix + "currentGame.gameId" : "currentGame.gameId", id);
	}
	public void setGameSource(boolean alternate) {
		prefs.setString(prefix.length() > 0 ? prefix + "preferences.gameSource" : "preferences.gameSource", alternate ? "1" : "2");
	}
	public void saveGameSource(boolean alternate) {
		prefs.putString(prefix.length() > 0 ? prefix + "preferences.gameSource" : "preferences.gameSource", alternate ? "1" : "2");
	}
	public boolean isUsingAlternateSource() {
		// "1" means the alternate source and "2" the default, matching the setters above. A
		// missing key reads as "2" (false); a non-numeric stored value throws
		// `NumberFormatException`.
		return Integer.parseInt(prefs.getString(prefix.length() > 0 ? prefix + "preferences.gameSource" : "preferences.gameSource", "2")) == 1;
	}
	public int getNumDailyAwards() {
		return (int)prefs.getLong(prefix.length() > 0 ? prefix + "num_daily_awards" : "num_daily_awards", 0);
	}
	public void setNumDailyAwards(int awards) {
		prefs.setLong(prefix.length() > 0 ? prefix + "num_daily_awards" : "num_daily_awards", awards);
	}
	public int getGameTime() {
		return prefs.getIntWithDefault(prefix + "currentGame.gameTime", 0);
	}
	public void setGameTime(int gt) {
		prefs.setInt(prefix + "currentGame.gameTime", gt);
	}

	public void setCoinsEarned(int coinsEarned) {
		prefs.setInt(prefix.length() > 0 ? prefix + "currentGame.coins_earned" : "currentGame.coins_earned", coinsEarned);
	}

	public int getItemsFound(String prefix) {
		return prefs.getIntWithDefault(prefix.length() > 0 ? prefix + "currentGame.items_found" : "currentGame.items_found", 0);
	}
	public int getAidsUsed() {
		return prefs.getIntWithDefault(prefix.length() > 0 ? prefix + "currentGame.aids_used" : "currentGame.aids_used", 0);
	}
	public void setAidsUsed(int aidsUsed) {
		prefs.setInt(prefix.length() > 0 ? prefix + "currentGame.aids_used" : "currentGame.aids_used", aidsUsed);
	}
	public int getCoinsEarned() {
		return prefs.getIntWithDefault(prefix.length() > 0 ? prefix + "currentGame.coins_earned" : "currentGame.coins_earned", 0);
	}
	public int getPenaltyTimeAdded() {
		return prefs.getIntWithDefault(prefix.length() > 0 ? prefix + "currentGame.penalty_time_added" : "currentGame.penalty_time_added", 0);
	}
	public void setPenaltyTimeAdded(int penaltyTimeAdded) {
		prefs.setInt(prefix.length() > 0 ? prefix + "currentGame.penalty_time_added" : "currentGame.penalty_time_added", penaltyTimeAdded);
	}
	public void setItemsFound(int itemsFound) {
		prefs.setInt(prefix.length() > 0 ? prefix + "currentGame.items_found" : "currentGame.items_found", itemsFound);
	}

	public int getItemsToFind(String prefix) {
		return prefs.getIntWithDefault(prefix.length() > 0 ? prefix + "currentGame.items_to_find" : "currentGame.items_to_find", 0);
	}
	/**
	 * A missing key reads as started (true), unlike `isGameCompleted`, which defaults to false.
	 */
	public boolean isGameStarted() {
		return prefs.getBoolean(prefix.length() > 0 ? prefix + "currentGame.game_started" : "currentGame.game_started", true);
	}
	public boolean isGameStartedFor(String prefix) {
		return prefs.getBoolean(prefix.length() > 0 ? prefix + "currentGame.game_started" : "currentGame.game_started", true);
	}
	public boolean isGameCompleted() {
		return prefs.getBoolean(prefix.length() > 0 ? prefix + "currentGame.game_completed" : "currentGame.game_completed", false);
	}
	public int getGameDifficulty() {
		return prefs.getIntWithDefault(prefix.length() > 0 ? prefix + "currentGame.gameDifficulty" : "currentGame.gameDifficulty", 0);
	}
	public void setGameDifficulty(int dif) {
		prefs.setInt(prefix.length() > 0 ? prefix + "currentGame.gameDifficulty" : "currentGame.gameDifficulty", dif);
	}
	public int getPackId() {
		// Defaults to -1 when no pack has been saved; the stored long is narrowed to int.
		return (int)prefs.getLong(prefix.length() > 0 ? prefix + "currentGame.packId" : "currentGame.packId", -1);
	}

	public int getParTime() {
		return prefs.getIntWithDefault(prefix.length() > 0 ? prefix + "currentGame.parTime" : "currentGame.parTime", 0);
	}
	public void setParTime(int parTime) {
		prefs.setInt(prefix.length() > 0 ? prefix + "currentGame.parTime" : "currentGame.parTime", parTime);
	}
	public void setGameStarted() {
		prefs.setBoolean(prefix.length() > 0 ? prefix + "currentGame.game_started" : "currentGame.game_started", true);
	}

	public void setGameCompleted() {
		prefs.setBoolean(prefix.length() > 0 ? prefix + "currentGame.game_completed" : "currentGame.game_completed", true);
	}
	/**
	 * A stored 0 (or a missing key) is reported as the current time instead. The same holds for
	 * `getCreationTime`.
	 */
	public long getLastPlayedTime() {
		long val = prefs.getLong(prefix.length() > 0 ? prefix + "currentGame.lastPlayedTime" : "currentGame.lastPlayedTime", 0);
		return val == 0 ? System.currentTimeMillis() : val;
	}
	public void setLastPlayedTime(long t) {
		prefs.setLong(prefix.length() > 0 ? prefix + "currentGame.lastPlayedTime" : "currentGame.lastPlayedTime", t);
	}
	public long getCreationTime() {
		long val = prefs.getLong(prefix.length() > 0 ? prefix + "currentGame.creationTime" : "currentGame.creationTime", 0);
		return val == 0 ? System.currentTimeMillis() : val;
	}

	public boolean[] getSelectedGenres() {
		// The default list covers 1 to 22 without 14 and 18. It is also what `parseGenreFlags`
		// falls back to for an empty stored value.
		return parseGenreFlags(prefs.getString(prefix + "preferences.selectedGenres", "1,2,3,4,5,6,7,8,9,10,11,12,13,15,16,17,19,20,21,22"), 22);
	}

	public int getGameNumInPack() {
		return prefs.getIntWithDefault(prefix.length() > 0 ?
				prefix + "currentGame.gameNumInPack" :
				"currentGame.gameNumInPack", 0);
	}

	/**
	 * Returns max+1 flags, indexed by genre number; index 0 is not in the default list. For
	 * example, "2,5" with max 22 gives a 23-element array with only [2] and [5] true. Empty parts
	 * such as the gap in "1,,3" are skipped. A number above max throws
	 * `ArrayIndexOutOfBoundsException`.
	 */
	public boolean[] parseGenreFlags(String genres, int max) {
		if (genres == null || genres.length() == 0) {
			genres = "1,2,3,4,5,6,7,8,9,10,11,12,13,15,16,17,19,20,21,22";
		}
		String [] parts = genres.split(",");
		boolean [] genreFlags = new boolean [max + 1];
		for (int i = 0; i < parts.length; ++i) {
			if (parts [i].length() > 0) {
				genreFlags [Integer.parseInt(parts [i])] = true;
			}
		}
		return genreFlags;
	}

	public int getPackViewFilter() {
		return prefs.getInt(prefix + "pack_view_filter", 4);
	}

	/**
	 * Stores the filter and commits, then mirrors it into the cache property "filter": 2 gives
	 * "shop", 4 gives "work" (also the stored default), and any other value gives "done".
	 */
	public void setPackViewFilter(int filter) {
		prefs.setInt(prefix + "pack_view_filter", filter);
		prefs.commit();
		String filterValue = "done";
		if (filter == 2) {
			filterValue = "shop";
		} else if (filter == 4) {
			filterValue = "work";
		}
		AppHost.instance.getCache().setProperty("filter", filterValue);
	}

	public boolean isPackZoomView() {
		return prefs.getBoolean(prefix + "pack_zoom_view", true);
	}

	/**
	 * Stores and commits, then updates the cache property through `setZoomView`. Calling
	 * `setZoomView` alone changes only the cache, not the stored preference.
	 */
	public void setPackZoomView(boolean value) {
		prefs.saveBoolean(prefix + "pack_zoom_view", value);
		prefs.commit();
		setZoomView(value);
	}

	public void setZoomView(boolean value) {
		String zoomValue = value ? "big" : "small";
		AppHost.instance.getCache().setProperty("zoom", zoomValue);
	}

	public int getWordFontSize() {
		// The size is stored as a string and parsed. The default "24" is one of the sizes in
		// `fontSizes`; a non-numeric value throws.
		return Integer.parseInt(prefs.getString(getSettingsPrefix() + "preferences.wordFontSize", "24"));
	}

	public boolean isClockHidden() {
		return prefs.getBoolean(getSettingsPrefix() + "preferences.hideClock", false);
	}

	/**
	 * Whether the player's saved games are shared with other devices, and whether this device is
	 * the one that keeps the current game.
	 */
	public boolean isMultiDevice() {
		return prefs.getBoolean(settingsPrefix + "preferences.multiDevice", false);
	}

	public boolean isPrimaryDevice() {
		return prefs.getBoolean(settingsPrefix + "preferences.primaryDevice", true);
	}

	/**
	 * An empty stored name is reported as null, the same as an absent one.
	 */
	public String getSelectedFont() {
		String font = prefs.getString(getSettingsPrefix() + "preferences.selectedFont", null);
		if (font == null || font.length() == 0) {
			return null;
		}
		return font;
	}

	/**
	 * The group is always added. The consent-manager row is added only when privacy is enabled and
	 * the consent manager says consent is required. The privacy-policy and terms rows are added
	 * every time.
	 */
	public void addPrivacyItems(SettingsScreen ss) {
		SettingsGroup settingsGroup = new SettingsGroup(StringIds.PRIVACY_SETTINGS);
		ss.addGroup(settingsGroup);

		if (Settings.privacyEnabled && AppHost.instance.consentManager().isConsentRequired()) {
			PrivacySettingsItem ai = new PrivacySettingsItem();
			settingsGroup.addItem(new SettingsValue(StringIds.PRIVACY_SETTINGS, "privacySettingsNotUsed", ai));
		}

		LegalItem ai2 = new LegalItem(false);
		settingsGroup.addItem(new SettingsValue(StringIds.PRIVACY_POLICY, "privacyPolicyNotUsed", ai2));

		LegalItem ai3 = new LegalItem(true);
		settingsGroup.addItem(new SettingsValue(StringIds.TERMS_AND_CONDITIONS, "termsAndConditionsNotUsed", ai3));
	}

	public ChoiceList buildBackgroundOptions() {
		ChoiceList background = new ChoiceList();
		DeviceInfo dim = AppHost.instance.getDisplay();
		// 3 columns by 7 rows on phones, 4 by 5 otherwise. The 21 background images come first,
		// followed by the colours.
		background.setColumns(dim.isPhone() ? 3 : 4);
		background.setRows(dim.isPhone() ? 7 : 5);
		background.setCompact(true);
		background.addEntry("grid_backgrounds/cocktail_full_p.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/cocktail_full_p.jpg");
		background.addEntry("grid_backgrounds/vase_full_p.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/vase_full_p.jpg");
		background.addEntry("grid_backgrounds/castle_fantasy_full_p.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/castle_fantasy_full_p.jpg");
		background.addEntry("grid_backgrounds/beach_full.png", ValueKind.BITMAP_NAME, "grid_backgrounds/beach_full.png");
		background.addEntry("grid_backgrounds/leopard_full.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/leopard_full.jpg");
		background.addEntry("grid_backgrounds/bubbles_full.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/bubbles_full.jpg");
		background.addEntry("grid_backgrounds/clouds_full.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/clouds_full.jpg");
		background.addEntry("grid_backgrounds/wood_planks.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/wood_planks.jpg");
		background.addEntry("grid_backgrounds/water.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/water.jpg");
		background.addEntry("grid_backgrounds/calacatta.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/calacatta.jpg");
		background.addEntry("grid_backgrounds/wood.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/wood.jpg");
		background.addEntry("grid_backgrounds/blue_marble.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/blue_marble.jpg");
		background.addEntry("grid_backgrounds/leather.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/leather.jpg");
		background.addEntry("grid_backgrounds/brown_marble.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/brown_marble.jpg");
		background.addEntry("grid_backgrounds/brown_tile.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/brown_tile.jpg");
		background.addEntry("grid_backgrounds/brick.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/brick.jpg");
		background.addEntry("grid_backgrounds/flowers.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/flowers.jpg");
		background.addEntry("grid_backgrounds/angels.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/angels.jpg");
		background.addEntry("grid_backgrounds/stone.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/stone.jpg");
		background.addEntry("grid_backgrounds/gravel.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/gravel.jpg");
		background.addEntry("grid_backgrounds/dark_wood.jpg", ValueKind.BITMAP_NAME, "grid_backgrounds/dark_wood.jpg");
		// Colour filtering by UI version: for ui 9, black and white are shown and ice is not (9
		// colours); for ui 35, ice is shown and black and white are not (8 colours); for other
		// versions every colour except white is shown (9). Each entry uses the `buttonColors` slot
		// with the same index, so the two arrays must stay aligned.
		int ui = Settings.getAppSettings().uiVersion;
		for (int i = 0; i < colorNames.length; i++) {
			if (colorNames[i].equals("black") && ui == 35) {
				continue;
			}
			// white is offered only for ui 9, where ice is left out
			if (colorNames[i].equals("white") && ui != 9) {
				continue;
			}
			if (colorNames[i].equals("ice") && ui == 9) {
				continue;
			}
			background.addEntry(colorNames[i], ValueKind.GENERIC_COLOR, buttonColors[i]);
		}
		return background;
	}

	public boolean isRecoverStorageAutomatically() {
		return prefs.getBoolean(settingsPrefix + "recover_storage_automatically", true);
	}

	/**
	 * Returns the `Color` whose name matches exactly; the match is case-sensitive. For an unknown
	 * name it returns the name string itself, so callers must check the type of the result.
	 */
	public Object lookupColor(String name) {

		for (int i = 0; i < colorNames.length; ++i) {
			if (colorNames [i].equals(name)) {
				return buttonColors [i];
			}
		}
		return name;
	}

	/**
	 * Each purchase is stored under its own sub-namespace "settingsPrefix + id + '.'". The store
	 * is committed after all four fields are written.
	 */
	public void savePurchase(TransactionRecord purchase) {
		String prefix = settingsPrefix + purchase.id + ".";
		prefs.putString(prefix + "trans_id", purchase.transactionId);
		prefs.putString(prefix + "reason", purchase.reason);
		prefs.putString(prefix + "price_paid", purchase.pricePaid);
		prefs.setLong(prefix + "purchase_time_stamp", purchase.timeStamp);
		prefs.commit();
	}

	/**
	 * A missing transaction id means no record exists, and null is returned. The other fields
	 * default to null, or 0 for the time stamp.
	 */
	public TransactionRecord loadPurchase(String id) {
		String prefix = settingsPrefix + id + ".";
		String transactionId = prefs.getString(prefix + "trans_id", null);
		if (transactionId == null) {
			return null;
		}
		String reason = prefs.getString(prefix + "reason", null);
		String pricePaid = prefs.getString(prefix + "price_paid", null);
		long timeStamp = prefs.getLong(prefix + "purchase_time_stamp", 0);
		return new TransactionRecord(id, transactionId, reason, pricePaid, timeStamp);
	}
}
