/*
 * Stores and reads preferences for word font size, match count, column mode and keyboard size,
 * type and case, all as strings in prefs under prefix-based keys. registerPreferences exposes them
 * as settings items. initPreferences fills missing values from the screen size, the detected
 * language and the dictionary size. initDefaults supplies fallbacks and converts small
 * keyboard-size values. The getters parse the stored strings and use their own defaults when a key
 * is absent.
 */
package app.puzzle.ui;

import app.advert.AppHost;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.core.AssetCache;
import app.config.CharTypes;
import app.core.Debug;
import app.settings.Settings;
import app.lang.Alphabets;
import app.lang.LanguageManager;
import app.lang.PreferenceProvider;
import app.settings.GamePreferences;
import app.screen.ScreenHolder;
import app.settings.GameSettings;
import app.settings.KeyboardLayouts;
import app.settings.SettingsGroup;
import app.settings.SettingsValue;
import app.settings.SortableList;
import app.settings.ToggleSetting;
import app.solver.SolverStringIds;

/**
 * Preferences for the word lists, the font size and the keyboard.
 *
 */
public abstract class PreferencesBase extends GamePreferences {
    public PreferencesBase(String name) {
        super(name);
    }

    /**
     * Each key here matches the one its getter reads, so renaming a key in one place breaks the
     * other.
     */
    public void registerPreferences(SettingsGroup group) {
        SortableList sizeList = new SortableList(GameSettings.gridSizes);
        // Includes 24, the default that getKeyboardSize and initDefaults use, and 18 and 32, the
        // values the index conversion in initDefaults produces.
        SortableList keyboardList = new SortableList(new int[]{10, 12, 14, 16, 18, 20, 24, 28, 30, 32, 36, 40, 45, 50, 60});
        group.addItem(new SettingsValue(StringIds.wordFontSizeText, getSettingsPrefix() + "preferences.wordFontSize", sizeList));
        // Holds 50 and 500, the two counts initPreferences can store by default.
        SortableList matchList = new SortableList(new int[]{25, 50, 100, 200, 500});
        group.addItem(new SettingsValue(SolverStringIds.matchesToFetchText, this.prefix + "preferences.numberOfMatchesToFetch", matchList));
        group.addItem(new SettingsValue(SolverStringIds.columnsText, this.prefix + "preferences.numOfColumns", ColumnsMode.choices));
        group.addItem(new SettingsValue(StringIds.keyboardSizeText, this.prefix + "preferences.keyboardSize", keyboardList));
        group.addItem(new SettingsValue(StringIds.keyboardTypeText, settingsPrefix + "preferences.keyboardType", KeyboardLayouts.keyboardLayouts));
        group.addItem(new SettingsValue(StringIds.keyboardUppercaseText, settingsPrefix + "preferences.keyboardUppercase", new ToggleSetting()));
    }

    /**
     * Preferred keyboard size...
     */
    public int getKeyboardSize() {
        // A stored value that is not an integer makes parseInt throw NumberFormatException; the
        // same holds for the other integer getters.
        return Integer.parseInt(prefs.getString(this.prefix + "preferences.keyboardSize", "24"));
    }

    /**
     * Preferred keyboard type...
     */
    public String getKeyboardType() {
        return prefs.getString(settingsPrefix + "preferences.keyboardType", "en");
    }

    /**
     * Number of matches to fetch...
     */
    public int getMatchesToFetch() {
        return Integer.parseInt(prefs.getString(this.prefix + "preferences.numberOfMatchesToFetch", "50"));
    }

    public ColumnsMode getColumnsMode() {
        // The stored value is one-based: "1", the default here, selects the first ColumnsMode
        // constant, and "3", which initPreferences stores, selects the third.
        return ColumnsMode.values()[Integer.parseInt(prefs.getString(this.prefix + "preferences.numOfColumns", "1")) - 1];
    }

    public void initDefaults() {
        // Reading with a null default tells a missing key from a stored one; only when the type is
        // missing are type "en" and upper case written and committed together.
        String keyboardType = prefs.getString(settingsPrefix + "preferences.keyboardType", (String) null);
        if (keyboardType == null) {
            prefs.putString(settingsPrefix + "preferences.keyboardType", "en");
            prefs.saveBoolean(settingsPrefix + "preferences.keyboardUppercase", true);
            prefs.commit();
        }

        String keyboardSize = prefs.getString(this.prefix + "preferences.keyboardSize", (String) null);
        if (keyboardSize == null) {
            prefs.setString(this.prefix + "preferences.keyboardSize", "24");
        }

        // Reads the key again rather than reusing the earlier local, since the block above may
        // have just written it.
        keyboardSize = prefs.getString(this.prefix + "preferences.keyboardSize", (String) null);
        if (keyboardSize != null) {
            int size = Integer.parseInt(keyboardSize);
            // older versions stored a size index instead of a size
            if (size < 10) {
                // A stored value below 10 is taken as an index: 1 or less becomes "18", 2 becomes
                // "24" and 3 to 9 become "32"; values of 10 and more are left alone.
                String newSize = size > 1 ? (size == 2 ? "24" : "32") : "18";
                prefs.setString(this.prefix + "preferences.keyboardSize", newSize);
            }
        }

        String word = prefs.getString(getSettingsPrefix() + "preferences.standardWordRank", (String) null);
        // The rank default "10" is written only when none is stored and the app's languageId is 1.
        if (word == null && Settings.getAppSettings().languageId == 1) {
            prefs.setString(getSettingsPrefix() + "preferences.standardWordRank", "10");
        }

    }

    /**
     * Whether the keyboard shows upper case letters.
     */
    public boolean isUppercase() {
        return prefs.getBoolean(settingsPrefix + "preferences.keyboardUppercase", true);
    }

    @Override
    public void initPreferences() {
        super.initPreferences();
        // The asset cache is loaded before the language lookup further down asks it for the
        // device's language.
        AssetCache.getInstance().load();
        // Keyboard size "24" is written for every listed screen size, only while no word font size
        // is stored.
        if (prefs.getString(getSettingsPrefix() + "preferences.wordFontSize", (String) null) == null) {
            DeviceInfo deviceInfo = AppHost.instance.getDisplay();
            switch (deviceInfo.screenSize) {
                case LARGE_TABLET:
                    prefs.putString(this.prefix + "preferences.keyboardSize", "24");
                    break;
                case SMALL_TABLET:
                    prefs.putString(this.prefix + "preferences.keyboardSize", "24");
                    break;
                case LARGE_PHONE:
                    prefs.putString(this.prefix + "preferences.keyboardSize", "24");
                    break;
                case SMALL_PHONE:
                    prefs.putString(this.prefix + "preferences.keyboardSize", "24");
                    break;
                default:
                    break;
            }
        }

        // This check sees the same state as the one above, since that block writes only the
        // keyboard size, so both blocks run on the same launch.
        if (prefs.getString(getSettingsPrefix() + "preferences.wordFontSize", (String) null) == null) {
            DeviceInfo deviceInfo = AppHost.instance.getDisplay();
            switch (deviceInfo.screenSize) {
                case LARGE_TABLET:
                    prefs.putString(settingsPrefix + "preferences.wordFontSize", "28");
                    break;
                case SMALL_TABLET:
                    prefs.putString(settingsPrefix + "preferences.wordFontSize", "22");
                    break;
                case LARGE_PHONE:
                    prefs.putString(settingsPrefix + "preferences.wordFontSize", "18");
                    break;
                case SMALL_PHONE:
                    prefs.putString(settingsPrefix + "preferences.wordFontSize", "18");
                    break;
                default:
                    break;
            }

            // The rest of this block runs only in that case: upper case is switched on and the
            // keyboard type follows the detected language.
            prefs.saveBoolean(settingsPrefix + "preferences.keyboardUppercase", true);
            String keyboardLayout;
            // With debugging on, the current language code is used instead of the asset cache's
            // detection.
            if (Debug.enabled) {
                keyboardLayout = LanguageManager.currentLangCode();
            } else {
                keyboardLayout = AssetCache.getInstance().findLanguage(ScreenHolder.instance.getContext());
            }

            // A detected language is mapped through Alphabets.forOrder to its keyboard type; with
            // no detection the type falls back to "en".
            if (keyboardLayout != null) {
                PreferenceProvider lang = Alphabets.forOrder(keyboardLayout);
                prefs.putString(settingsPrefix + "preferences.keyboardType", lang.keyboardType);
            } else {
                prefs.putString(settingsPrefix + "preferences.keyboardType", "en");
            }
        }

        // These two are written only when no value is stored. The match count is 500 for
        // languages with a large dictionary and 50 otherwise.
        if (prefs.getString(this.prefix + "preferences.numberOfMatchesToFetch", (String) null) == null) {
            prefs.putString(this.prefix + "preferences.numberOfMatchesToFetch", CharTypes.hasLargeDictionary(Settings.getAppSettings().languageId) ? "500" : "50");
        }
        if (prefs.getString(this.prefix + "preferences.numOfColumns", (String) null) == null) {
            prefs.putString(this.prefix + "preferences.numOfColumns", "3");
        }
    }

    @Override
    public int getWordFontSize() {
        // When wordFontSize is absent, the listFontSize value, or "20" if that is absent too, is
        // copied into wordFontSize so later calls read it directly.
        String wordFontSize = prefs.getString(getSettingsPrefix() + "preferences.wordFontSize", (String) null);
        if (wordFontSize == null) {
            wordFontSize = prefs.getString(getSettingsPrefix() + "preferences.listFontSize", "20");
            prefs.setString(getSettingsPrefix() + "preferences.wordFontSize", wordFontSize);
        }

        return Integer.parseInt(wordFontSize);
    }
}
