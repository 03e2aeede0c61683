/*
 * Base of the preference objects. It holds a key prefix and the default preference store, and
 * reads and writes a few flags under keys formed as the prefix plus a fixed name. It also builds
 * the common settings items, and keeps the start item so that updateMode can relabel it later.
 * settingsPrefix and the start-label mode are static, so every instance shares them.
 */
package app.settings;

import app.advert.StringIds;
import app.core.AssetCache;
import app.settings.Settings;

public abstract class PreferencesBase {
  /**
   * The last alternate value given to updateMode. addStartItem reads it when ads are off, so it
   * also applies to start items that any instance creates later.
   */
  private static boolean flag;
  public static String settingsPrefix = "";
  private SettingsValue currentPageItem;
  private boolean initialized;
  /**
   * Set when a setting is changed in the settings list, so the game applies its settings again.
   * Starts set, so the first game to use these preferences applies them.
   */
  private boolean changed = true;
  protected String prefix;
  protected SettingsStore prefs;

  /**
   * A null prefix becomes the empty string, so keys are then the bare names, for example
   * "has_opened_main_menu".
   */
  public PreferencesBase(String prefix) {
    String value;
    if (prefix == null) {
      value = "";
    } else {
      value = prefix;
    }

    this.prefix = value;
    SettingsStore store = PrefsManager.getInstance().getDefaultPrefs();
    this.prefs = store;
  }

  public static final String getSettingsPrefix() {
    return settingsPrefix;
  }

  public static final void setSettingsPrefix(String prefix) {
    settingsPrefix = prefix;
  }

  public SettingsGroup createPage() {
    SettingsGroup group = new SettingsGroup(0);
    group.addItem(AssetCache.getInstance().createTitleItem(this));
    return group;
  }

  public void addLoadingItem(SettingsGroup group) {
    SettingsValue item = new SettingsValue(StringIds.manageLabel, "", new ManageSubscriptionItem());
    group.addItem(item);
  }

  public void addStartItem(SettingsGroup group) {
    int labelId;
    // Ads being enabled takes precedence over the stored mode. Otherwise the label follows the
    // last alternate value passed to updateMode.
    if (Settings.adsEnabled) {
      labelId = StringIds.startLabelPrimary;
    } else if (flag) {
      labelId = StringIds.startLabelAlternate;
    } else {
      labelId = StringIds.startLabelStandard;
    }

    SettingsValue item = new SettingsValue(labelId, "", new SubscriptionItem());
    // Kept so updateMode can change this item's label, which means addStartItem must run on this
    // instance before updateMode is called.
    this.currentPageItem = item;
    group.addItem(item);
  }

  /**
   * The layer of a running SlideAnimation, drawn over the game; null when none runs.
   */
  private app.input.PointerLayer tickListener;

  public void setTickListener(app.input.PointerLayer layer) {
    this.tickListener = layer;
  }

  public final String getPrefix() {
    return this.prefix;
  }


  public boolean hasOpenedMainMenu() {
    SettingsStore store = this.prefs;
    StringBuilder key = (new StringBuilder()).append(this.prefix).append("has_opened_main_menu");
    return store.getBoolean(key.toString(), false);
  }

  public boolean isInitialDefaultParamsSet() {
    SettingsStore store = this.prefs;
    StringBuilder key = (new StringBuilder()).append(this.prefix).append("initialDefaultParamsSet");
    return store.getBoolean(key.toString(), false);
  }

  public final boolean isInitialized() {
    return this.initialized;
  }

  /**
   * An inactive mode gives the primary label. An active one gives the alternate label when
   * alternate is set and the standard label otherwise. The static mode is updated even when
   * inactive.
   */
  public void updateMode(boolean active, boolean alternate) {
    flag = alternate;
    int labelId;
    if (active) {
      if (alternate) {
        labelId = StringIds.startLabelAlternate;
      } else {
        labelId = StringIds.startLabelStandard;
      }
    } else {
      labelId = StringIds.startLabelPrimary;
    }

    this.currentPageItem.setDisplayId(labelId);
  }

  /**
   * Saves two flags under this prefix without committing. isInitialDefaultParamsSet reads the
   * first of them; with prefix "x_" its key is "x_initialDefaultParamsSet".
   */
  public void markInitialDefaultsSet() {
    SettingsStore store = this.prefs;
    StringBuilder defaultsKey = (new StringBuilder()).append(this.prefix).append("initialDefaultParamsSet");
    store.saveBoolean(defaultsKey.toString(), true);
    SettingsStore migrationStore = this.prefs;
    StringBuilder migrationKey = (new StringBuilder()).append(this.prefix).append("preferences.old_style_user_interface_migrated");
    migrationStore.saveBoolean(migrationKey.toString(), true);
  }

  public void markMainMenuOpened() {
    SettingsStore store = this.prefs;
    StringBuilder key = (new StringBuilder()).append(this.prefix).append("has_opened_main_menu");
    store.saveBoolean(key.toString(), true);
    // Unlike markInitialDefaultsSet, this commits right after saving.
    this.prefs.commit();
  }

  public abstract SettingsScreen getSettingsScreen();

  /**
   * Affects every key this object builds afterwards; prefs stays the same. Unlike in the
   * constructor, a null is stored as given, and StringBuilder then appends it as the text null.
   */
  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public final void setInitialized(boolean initialized) {
    this.initialized = initialized;
  }

  public boolean isChanged() {
    return this.changed;
  }

  public void setChanged(boolean changed) {
    this.changed = changed;
  }
}
