/*
 * Game preference store layered on app.settings.GamePreferences: it builds the settings screen,
 * writes first-run defaults, migrates older installs, and reads or writes a few flags and lists.
 * initialize checks whether the initial defaults were set and runs initPreferences only if not.
 * refresh grants purchased games at most once, depending on platform and stored flags, and runs a
 * one-time new-game step keyed on a migration state. The settings page is built once, as a field
 * initializer, when the preferences object is created.
 */
package app.settings2;

import app.settings.GameSettings;
import app.settings.PreferencesBase;
import app.settings.SettingsGroup;
import app.settings.SettingsScreen;
import app.settings.SettingsValue;
import app.settings.SortableList;
import app.settings.ToggleSetting;
import app.settings.FontPicker;

import app.advert.AppHost;
import app.advert.StringIds;

import java.util.ArrayList;
import java.util.HashMap;

import app.review.CacheCleanScreen;

import app.dictionary2.DictionaryManagerPanel;

import app.book.ContentItem;

import app.settings.Settings;
import app.config.LoginProvider;

import app.keyboard.KeyboardStringIds;
import app.words.WordStringIds;

public class GamePreferences extends app.settings.GamePreferences {

  public GamePreferences(String name) {
    super(name);
  }

  /**
   * Settings page holding the preference rows in one group; each SettingsValue binds a string id
   * and a preference key to an editor.
   */
  public class PreferencesPage extends SettingsScreen {

    public PreferencesPage() {
      GamePreferences.this.initializeWithPage(this);
      SettingsGroup sg = new SettingsGroup(StringIds.preferencesTitle);
      GamePreferences.this.addLoadingItem(sg);
      CacheCleanScreen.registerFactory();
      DictionaryManagerPanel.registerFactory();
      // This toggle is created with true, unlike the other toggles here, which use the no-argument
      // ToggleSetting.
      sg.addItem(new SettingsValue(StringIds.recoverStorageAutomatically, PreferencesBase.settingsPrefix + "recover_storage_automatically", new ToggleSetting(true)));
      GamePreferences.this.addHintConsentItem(sg);
      sg.addItem(new SettingsValue(StringIds.selectedFont, PreferencesBase.settingsPrefix + "preferences.selectedFont", new FontPicker()));
      SortableList sl = new SortableList(GameSettings.gridSizes);
      sg.addItem(new SettingsValue(WordStringIds.wordFontSize, PreferencesBase.getSettingsPrefix() +"preferences.wordFontSize", sl));
      sg.addItem(new SettingsValue(StringIds.keyboardUppercase, PreferencesBase.settingsPrefix + "preferences.keyboardUppercase", new  ToggleSetting()));
      sg.addItem(new SettingsValue(KeyboardStringIds.useQwertyIfPossible, PreferencesBase.settingsPrefix + "preferences.useQwertyIfPossible", new ToggleSetting()));
      sg.addItem(new SettingsValue(WordStringIds.capitaliseWords, PreferencesBase.getSettingsPrefix() +"preferences.capitaliseWords", new ToggleSetting()));
      sg.addItem(new SettingsValue(StringIds.hideClock, PreferencesBase.getSettingsPrefix() +"preferences.hideClock", new ToggleSetting()));
      GamePreferences.this.createAnimationItem(sg);
      // The auto-login row appears only for the Google login provider and a flavor other than 33;
      // its key has no settings prefix.
      if ((Settings.loginProvider == LoginProvider.GOOGLE) && (Settings.getAppSettings().flavor != 33)) {
        sg.addItem(new SettingsValue(StringIds.googlePlusAutoLogin, "preferences.googlePlusAutoLogin", new ToggleSetting()));
      }
      GamePreferences.this.createOldStyleUiItem(sg);
      addGroup(sg);
      GamePreferences.this.addPrivacyItems(this);
    }
  }

  /**
   * getSettingsScreen always returns this same instance.
   */
  private SettingsScreen preferencesPage = new PreferencesPage();

  /** The first run writes the defaults (initPreferences); later runs migrate (refresh). */
  @Override
  public void initialize() {
    setInitialized(isInitialDefaultParamsSet());
    if (!isInitialized()) {
      initPreferences();
    }
  }

  /**
   * The list comes from the games_played key under the settings prefix; setGamesPlayed writes the
   * same key.
   */
  public ArrayList getGamesPlayed() {
    return loadStringList(PreferencesBase.settingsPrefix + "games_played");
  }

  /**
   * The key is the given prefix plus a fixed suffix, with no settings prefix added;
   * setLangSwitched writes the same key, and a missing value reads as false.
   */
  public boolean hasLangSwitched(String prefix) {
    return prefs.getBoolean(prefix + "lang_switched_since_game_entered", false);
  }

  @Override
  public void initPreferences() {
    super.initPreferences();
    prefs.setBoolean(PreferencesBase.settingsPrefix + "preferences.compactMode", true);
    prefs.setBoolean(PreferencesBase.settingsPrefix + "preferences.hideClock", true);
    // Writes the migration state unconditionally as 1, so the new-game block in
    // refresh, which needs 0, does not run afterwards.
    prefs.setInt(PreferencesBase.settingsPrefix + "preferences.new_game_migration_state", 1);
    // On platform 27 ten game codes are added; on any other platform only WC.
    boolean userIsOnIos = Settings.getAppSettings().platform == 27;
    ArrayList<String> gamesToAdd = new ArrayList<String>();
    if (userIsOnIos) {
      gamesToAdd.add("CU");
      gamesToAdd.add("QZ");
      gamesToAdd.add("WS");
      gamesToAdd.add("WP");
      gamesToAdd.add("NP");
      gamesToAdd.add("JS");
      gamesToAdd.add("UC");
      gamesToAdd.add("WC");
      gamesToAdd.add("HM");
      gamesToAdd.add("KQ");
      // the registry is read here but its value is not used
      HashMap registry = Settings.registry;
    } else {
      gamesToAdd.add("WC");
    }
    addNewGames(gamesToAdd);
    // Commits the defaults above before the tracker's games_played property is reset to "0".
    prefs.commit();
    // This value goes to the host cache, separate from the games_played list stored in prefs.
    AppHost.instance.getCache().setProperty("games_played", "0");
  }

  /**
   * Writes only when the flag is not yet true. A user marked here is excluded from the former-user
   * grant in refresh.
   */
  public void markNewIOSACUser() {
    if (!prefs.getBoolean("aa.preferences.newIOSACUser", false))
      prefs.saveBoolean("aa.preferences.newIOSACUser", true);
  }

  public boolean isCompactMode(boolean unused) {
    // Defaults to true, matching the default set in initPreferences.
    return prefs.getBoolean(PreferencesBase.settingsPrefix + "preferences.compactMode", true);
  }

  @Override
  public void refresh() {
    // Platform 27 only: a user with neither the new nor the former flag is marked former and
    // granted four purchased games; saving the former flag keeps this from repeating on later
    // calls.
    if (Settings.getAppSettings().platform == 27) {
      boolean isNewUser = prefs.getBoolean("aa.preferences.newIOSACUser", false);
      boolean isFormerUser = prefs.getBoolean("aa.preferences.formerIOSACUser", false);
      if (!isNewUser && !isFormerUser) {
        prefs.saveBoolean("aa.preferences.formerIOSACUser", true);
        addGamePurchased("JS");
        addGamePurchased("CC");
        addGamePurchased("NP");
        addGamePurchased("UC");
      }
    }

    // A missing migration state reads as 0, so installs that never stored it get WC as a new game
    // plus two purchases once; storing 1 first keeps later calls from repeating it.
    if (prefs.getIntWithDefault(PreferencesBase.settingsPrefix + "preferences.new_game_migration_state", 0) == 0) {
      prefs.setInt(PreferencesBase.settingsPrefix + "preferences.new_game_migration_state", 1);
      ArrayList<String> gamesToAdd = new ArrayList();
      gamesToAdd.add("WC");
      addNewGames(gamesToAdd);
      addGamePurchased("JS");
      addGamePurchased("CC");
    }
  }

  @Override
  public SettingsScreen getSettingsScreen() {
    return preferencesPage;
  }

  @Override
  public ContentItem loadCurrentGame() {
    // No current game is loaded here; callers get null.
    return null;
  }

  public void setCategoryName(String prefix) {
    // The stored value is always the literal All, whatever was there before.
    prefs.putString(prefix + "preferences.categoryName", "All");
  }

  public void setCompactMode(boolean compact) {
    // saveBoolean is used here, while initPreferences uses setBoolean and commits at its end.
    prefs.saveBoolean(PreferencesBase.settingsPrefix + "preferences.compactMode", compact);
  }

  public void setGamesPlayed(ArrayList<String> gamesPlayed) {
    saveStringList(PreferencesBase.settingsPrefix + "games_played", gamesPlayed);
  }

  public void setLangSwitched(String prefix, boolean switched) {
    prefs.saveBoolean(prefix + "lang_switched_since_game_entered", switched);
  }
}
