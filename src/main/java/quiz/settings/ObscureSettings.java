/*
 * Keeps a quiz's chosen obscure types and genres in preferences and builds the settings screen
 * that edits them. getStore creates a static MultiSelectList of eight image-backed types once, and
 * applyDeviceSize reshapes it for the screen size. The Initializer screen registers change
 * listeners that rewrite compact encoded copies of both selections. initialize writes defaults on
 * first run and then applies one-time migrations, each guarded by its own flag.
 */
package quiz.settings;

import app.advert.AppHost;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.book.CurrencyWallet;
import app.book.GenreCatalog;
import app.core.AssetCache;
import app.settings.Settings;
import app.settings.GamePreferences;
import app.settings.GameSettings;
import app.settings.MultiSelectList;
import app.settings.PreferencesBase;
import app.settings.SettingsGroup;
import app.settings.SettingsItem;
import app.settings.SettingsListener;
import app.settings.SettingsScreen;
import app.settings.SettingsValue;
import quiz.strings.QuizStrings;

public class ObscureSettings extends GamePreferences {
    public static SettingsValue sharedPreferenceKey;
    private static MultiSelectList defaultStore;
    private SettingsScreen listener = new Initializer();

    public ObscureSettings(String prefix) {
        super(prefix);
    }

    /**
     * Turns a flag array into a string, skipping index 0. Numeric mode zero-pads to two digits and
     * separates with commas; alpha mode writes index + 64 as a character with no separator. e.g.
     * flags set at 1, 3 and 12 give "01,03,12", or "ACL" in alpha mode.
     */
    private String encodeSelection(boolean[] selection, boolean alpha) {
        boolean isFirst = true;
        StringBuilder output = new StringBuilder();
        for (int i = 1; i < selection.length; i++) {
            if (selection[i]) {
                if (isFirst) {
                    isFirst = false;
                } else if (!alpha) {
                    output.append(',');
                }
                if (alpha) {
                    output.append((char) (i + 64));
                } else {
                    if (i < 10) {
                        output.append("0");
                    }
                    output.append(i);
                }
            }
        }
        return output.toString();
    }

    public static SettingsValue getStore(GameSettings settings) {
        // The store is built only on the first call and cached statically, so later calls return
        // the same value, keyed with the prefix of the first settings passed in.
        if (sharedPreferenceKey == null) {
            defaultStore = new MultiSelectList();
            defaultStore.setMaxSelections(1);
            defaultStore.addKeyedItem("1", 1, "quiz/obscuretypes/Type1.png");
            defaultStore.addKeyedItem("2", 2, "quiz/obscuretypes/Type2.jpg");
            defaultStore.addKeyedItem("3", 3, "quiz/obscuretypes/Type3.jpg");
            defaultStore.addKeyedItem("4", 4, "quiz/obscuretypes/Type4.png");
            defaultStore.addKeyedItem("5", 5, "quiz/obscuretypes/Type5.jpg");
            defaultStore.addKeyedItem("6", 6, "quiz/obscuretypes/Type6.png");
            defaultStore.addKeyedItem("7", 7, "quiz/obscuretypes/Type7.jpg");
            defaultStore.addKeyedItem("8", 8, "quiz/obscuretypes/Type8.jpg");

            DeviceInfo info = AppHost.instance.getDisplay();
            // This call has to come here because applyDeviceSize writes to defaultStore, which
            // exists only once this block has created it.
            applyDeviceSize(info);

            sharedPreferenceKey = new SettingsValue(QuizStrings.OBSCURE_TYPES, settings.getPrefix() + "preferences.selectedObscureTypes", defaultStore);
        }
        return sharedPreferenceKey;
    }

    private void saveObscureTypes(boolean notify) {
        String encoded = encodeSelection(getObscureSelection(), false);
        prefs.putString("obscurements", encoded);
        if (notify) {
            AppHost.instance.getCache().logGameEvent("obscurements_changed");
        }
    }

    private void saveThemes(boolean notify) {
        String encoded = encodeSelection(getSelectedGenres(), true);
        prefs.putString("themes", encoded);
        if (notify) {
            AppHost.instance.getCache().logGameEvent("themes_changed");
        }
    }

    public static void applyDeviceSize(DeviceInfo info) {
        // A screen size not listed in the switch keeps whatever scale the store already had.
        defaultStore.setColumns(2);
        defaultStore.setRows(3);
        switch (info.screenSize) {
            case SMALL_PHONE:
                defaultStore.setScale(2);
                break;
            case LARGE_PHONE:
                defaultStore.setScale(2.2);
                break;
            case SMALL_TABLET:
                defaultStore.setScale(4);
                break;
            case LARGE_TABLET:
                defaultStore.setScale(5);
                break;
        }
    }

    @Override
    public boolean supportsFeature() {
        // When the app settings are disabled, the feature is reported as supported without asking
        // the base class.
        if (Settings.getAppSettings().isEnabled()) {
            return super.supportsFeature();
        }
        return true;
    }

    public void migrateAmountOfCoins() {
        if (!prefs.getBoolean(PreferencesBase.getSettingsPrefix() + "preferences.amountOfCoinsMigrated", false)) {
            if (CurrencyWallet.getInstance() != null) {
                // The larger of the stored letter count and the wallet balance is multiplied by 4,
                // e.g. 10 and 7 give 40; without a wallet, the stored count alone is scaled and
                // saved.
                int balance = Math.max(getStoredLetterCount(), CurrencyWallet.getInstance().getBalance());
                CurrencyWallet.getInstance().setBalance(balance * 4);
            } else {
                saveEncodedWordCount(getStoredLetterCount() * 4);
            }
            // The flag is committed together with the new balance, so a later call does nothing.
            prefs.saveBoolean(PreferencesBase.getSettingsPrefix() + "preferences.amountOfCoinsMigrated", true);
            prefs.commit();
        }
    }

    public void migrateLanguageSettings() {
        if (!prefs.getBoolean(PreferencesBase.getSettingsPrefix() + "preferences.languageSettingsMigrated", false)) {
            // Copies the old main code, or "en" if none was stored, into the interface locale key
            // once.
            String mainCode = prefs.getString(PreferencesBase.getSettingsPrefix() + "uiLanguage.mainCode", "en");
            prefs.putString(PreferencesBase.getSettingsPrefix() + "interface.locale", mainCode);
            prefs.saveBoolean(PreferencesBase.getSettingsPrefix() + "preferences.languageSettingsMigrated", true);
            prefs.commit();
        }
    }

    @Override
    public void initialize() {
        // Defaults are written only when the initial parameters were never set. The migrations run
        // afterwards either way, and the final commit persists whatever resetDefaults wrote.
        setInitialized(isInitialDefaultParamsSet());
        if (!isInitialized()) {
            resetDefaults();
        }
        migrateAmountOfCoins();
        migrateLanguageSettings();
        prefs.commit();
    }

    @Override
    public SettingsScreen getSettingsScreen() {
        return this.listener;
    }

    public boolean[] getObscureSelection() {
        // Read with the same key and default that resetDefaults writes, then parsed into eight
        // flags.
        String pref = prefs.getString(this.prefix + "preferences.selectedObscureTypes", "1,2,3,4,5,6,7,8");
        return parseGenreFlags(pref, 8);
    }

    @Override
    public boolean[] getSelectedGenres() {
        String genres = prefs.getString(this.prefix + "preferences.selectedGenres", "1,2,3,4,6,7,8,9,10,11,12,15,16,17,18,19,20,22");
        return parseGenreFlags(genres, 22);
    }

    public void refreshSettings() {
        DeviceInfo info = AppHost.instance.getDisplay();
        GenreCatalog.applyScreenScale(info);
        applyDeviceSize(info);
        AssetCache.getInstance().applyDevice(info);
        applyScreenLayout(info);
    }

    public void resetDefaults() {
        prefs.putString(prefix + "preferences.selectedObscureTypes", "1,2,3,4,5,6,7,8");
        prefs.putString(prefix + "preferences.selectedGenres", "1,2,3,4,6,7,8,9,10,11,12,15,16,17,18,19,20,22");
        // A new player has no old coins to migrate.
        prefs.saveBoolean(PreferencesBase.getSettingsPrefix() + "preferences.amountOfCoinsMigrated", true);
    }

    public class Initializer extends SettingsScreen {
        public Initializer() {
            // This constructor runs during construction of ObscureSettings itself, because the
            // listener field is initialised with a new Initializer.
            ObscureSettings.this.initializeWithPage(this);

            SettingsGroup group = new SettingsGroup(StringIds.OBSCURE_TYPES_TITLE);
            group.addItem(ObscureSettings.getStore(ObscureSettings.this));

            // Any change to the types list or the genres list rewrites the matching encoded
            // preference and logs an event.
            defaultStore.addChangeListener(new SettingsListener() {
                @Override
                public void onChanged(SettingsItem item) {
                    ObscureSettings.this.saveObscureTypes(true);
                }
            });

            SettingsValue genres = GenreCatalog.loadGenres(false, StringIds.GENRES_TITLE, ObscureSettings.this);
            GenreCatalog.getGenreBuilder().addChangeListener(new SettingsListener() {
                @Override
                public void onChanged(SettingsItem item) {
                    ObscureSettings.this.saveThemes(true);
                }
            });
            group.addItem(genres);

            ObscureSettings.this.setupDefaults(this, group);
            ObscureSettings.this.addPrivacyItems(this);
            // Saving once without notify brings the encoded strings in line with the current
            // selection without logging a change.
            ObscureSettings.this.saveObscureTypes(false);
            ObscureSettings.this.saveThemes(false);
            ObscureSettings.this.listener = this;
        }
    }
}
