/*
 * Game-level preferences that keep counters and pack state as integers under keys built from
 * this.prefix, and that assemble settings pages from items supplied by the base classes. The hooks
 * for saving a game, coins, times and difficulty are overridden as no-ops, so those calls store
 * nothing. initializeWithPage builds the first page with its title, locale and optional start
 * item; setupDefaults adds a second group of toggles and related items.
 */
package app.settings;

import app.advert.AppHost;
import app.advert.EventTracker;
import app.advert.StringIds;
import app.book.ContentItem;
import app.book.ItemProgress;
import app.core.AssetCache;
import app.config.CharTypes;
import app.settings.Settings;
import app.review.CacheCleanScreen;

public abstract class GamePreferences extends GameSettings {

   public GamePreferences(String prefix) {
      super(prefix);
   }

   @Override
   public void setGameCompleted() {}

   /**
    * Writes the first-run defaults of these preferences; subclasses add theirs and commit.
    */
   public void initPreferences() {
      // Only saves the base class's two first-run flags; no commit happens at this level.
      markInitialDefaultsSet();
   }

   @Override
   public boolean supportsFeature() {
      return false;
   }

   public int getQuestionsAnswered() {
      SettingsStore store = this.prefs;
      StringBuilder key = (new StringBuilder()).append(this.prefix).append("num_questions_answered");
      return store.getIntWithDefault(key.toString(), 0);
   }


   /**
    * Keys are per pack: with prefix "g_" and pack 3 the key is "g_pack.3.current_game". The method
    * returns 0 when nothing is stored.
    */
   public int getCurrentGame(int pack) {
      String packId = Integer.toString(pack);
      SettingsStore store = this.prefs;
      StringBuilder key = (new StringBuilder()).append(this.prefix).append("pack.").append(packId).append(".current_game");
      return store.getIntWithDefault(key.toString(), 0);
   }


   /**
    * Stored values outside 1..4 fall back to 1, so a stored 7 or 0 reads as 1.
    * setViewPackDifficulty writes whatever value it is given.
    */
   public int getViewPackDifficulty() {
      SettingsStore store = this.prefs;
      StringBuilder key = (new StringBuilder()).append(this.prefix).append("view_pack_difficulty");
      int stored = store.getIntWithDefault(key.toString(), 1);
      int difficulty;
      if(stored >= 1 && stored <= 4) {
         difficulty = stored;
      } else {
         difficulty = 1;
      }

      return difficulty;
   }


   public void setCurrentGame(int pack, int game) {
      String packId = Integer.toString(pack);
      SettingsStore store = this.prefs;
      StringBuilder key = (new StringBuilder()).append(this.prefix).append("pack.").append(packId).append(".current_game");
      store.setInt(key.toString(), game);
   }

   public void setViewPackDifficulty(int difficulty) {
      SettingsStore store = this.prefs;
      StringBuilder key = (new StringBuilder()).append(this.prefix).append("view_pack_difficulty");
      store.setInt(key.toString(), difficulty);
   }

   public void setQuestionsAnswered(int count) {
      SettingsStore store = this.prefs;
      StringBuilder key = (new StringBuilder()).append(this.prefix).append("num_questions_answered");
      store.setInt(key.toString(), count);
   }


   /**
    * The pack property on the tracker is always updated. An event named playing_pack, carrying the
    * same property, is created and sent only when sendEvent is true.
    */
   public void savePackSelection(String pack, boolean sendEvent) {
      EventTracker tracker = AppHost.instance.getCache();
      tracker.setProperty("pack", pack);
      if(sendEvent) {
         Object event = tracker.createTracker();
         tracker.setStringProperty(event, "pack", pack);
         tracker.sendEvent(event, "playing_pack");
      }

   }

   /**
    * The language list is activated before the page is added and filled. The start item is left
    * out while Settings.startItemHidden is set.
    */
   public void initializeWithPage(SettingsScreen screen) {
      SettingsGroup group = this.createPage();
      AssetCache.languageSetting.getList().setActive(true);
      screen.addGroup(group);
      this.createLocaleItem(group);
      if(!Settings.startItemHidden) {
         this.addStartItem(group);
      }

   }

   /**
    * Items appear in the group in the order they are added here. The recovery toggle defaults to
    * on, and its key uses the static settingsPrefix rather than this.prefix. The pack property is
    * reset to "none" without sending an event.
    */
   public void setupDefaults(SettingsScreen screen, SettingsGroup group) {
      screen.addGroup(group);
      this.addLoadingItem(group);
      CacheCleanScreen.registerFactory();
      SettingsValue recoverItem = new SettingsValue(StringIds.recoverStorageLabel, PreferencesBase.settingsPrefix + "recover_storage_automatically", new ToggleSetting(true));
      group.addItem(recoverItem);
      this.savePackSelection("none", false);
      this.createAnimationItem(group);
      // The hint-consent item is offered only when CharTypes does not support the code of the
      // current app settings.
      if(!CharTypes.isSupported(Settings.getAppSettings().code)) {
         this.addHintConsentItem(group);
      }

      if(Settings.getAppSettings().hasClock()) {
         SettingsValue clockItem = new SettingsValue(StringIds.hideClockLabel, PreferencesBase.getSettingsPrefix() + "preferences.hideClock", new ToggleSetting());
         group.addItem(clockItem);
      }

   }


   /**
    * Each call returns a new ContentItem, filled by the parent class.
    */
   @Override
   public ContentItem loadCurrentGame() {
      ContentItem item = new ContentItem();
      super.loadCurrentGameInto(item);
      return item;
   }

   /**
    * The fresh flag is ignored; the new item only gets the default locale applied.
    */
   @Override
   public ContentItem createGame(boolean fresh) {
      ContentItem item = new ContentItem();
      super.applyDefaultLocale(item);
      return item;
   }

   @Override
   public void setCoinsEarned(int coins) {}

   @Override
   public void saveCurrentGame(ContentItem item, ItemProgress progress) {}

   @Override
   public void setGameDifficulty(int difficulty) {}

   @Override
   public void setGameTime(int time) {}

   @Override
   public void setLastPlayedTime(long time) {}

   @Override
   public void setParTime(int time) {}

   /**
    * Reports a first run on every call and records nothing.
    */
   @Override
   public boolean checkAndMarkFirstRun() {
      return true;
   }
}
