/*
 * Shows a player's saved game records as a sortable, checkable table, with a detail view that
 * steps through rows one at a time, and lets the player open, delete, archive, restore or inspect
 * games. One shared instance comes from getInstance. Callers prime it with setGames,
 * setReviewGames or startEditing, which set mode and the pending data, and onStart then runs
 * refreshLoadedGames, refreshGames or showDefault by that mode. loadGames turns each RankedEntry
 * into a GameRow, rebuilding an ItemProgress from stored byte blobs. The toolbar actions all work
 * on the shared rows array and the table selection, and each view change ends in updateButtons.
 */
package app.review;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.book.ContentItem;
import app.book.Database;
import app.book.Flags;
import app.book.GameSession;
import app.book.ItemCatalog;
import app.book.ItemProgress;
import app.book.LocaleProfile;
import app.book.LanguagePack;
import app.book.RankedEntry;
import app.bonus.Bonus;
import app.config.AppSettings;
import app.core.AssetCache;
import app.config.CharTypes;
import app.config.LocaleFormat;
import app.settings.Settings;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.hangman.ui.ClickListener;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.Component;
import app.hangman.ui.TitleLabel;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextArgs;
import app.hangman.ui.TextLabel;
import app.lang.LanguageManager;
import app.popup.DialogCallback;
import app.popup.PromoChoice;
import app.screen.BaseGameView;
import app.screen.ScreenHolder;
import app.settings.ByteStream;
import app.ui.ButtonRow;
import app.ui.ItemListView;
import app.ui.LinearLayoutPanel;
import java.util.ArrayList;
import rowdata.RecordLayout;
import rowdata.RecordSource;
import rowdata.RowData;

/**
 * A layout panel whose children are, in the order they are added, the game table, the detail panel
 * (nav buttons and info label), an optional status label and the toolbar.
 */
public class GameFilesPanel extends LinearLayoutPanel {
   private GameTable table;
   private Database controller;
   private BaseGameView store;
   private BaseGameView defaultStore;
   private String assetKey;
   private String locale;
   private boolean debugMode;
   private static GameFilesPanel instance;
   /**
    * Entries of the normal list; deleteSelected and moveSelected replace it, and leaveArchive
    * reloads the table from it.
    */
   private ArrayList gameList;
   /**
    * Entries of the archive list; null until first loaded, and attach resets it to null so the
    * next archive visit fetches it again.
    */
   private ArrayList savedList;
   private LinearLayoutPanel buttonPanel;
   private TitleLabel infoLabel;
   private AppSettings userInfo = Settings.getAppSettings();
   private ButtonRow navButtons;
   /**
    * Parallel to the table's data rows: a table selection index i refers to rows[i], while
    * drawRow's row index is one ahead of this array.
    */
   private GameRow[] rows;
   /**
    * Compared by identity with each row's savedGame to outline its row, find its index and keep it
    * from being removed.
    */
   private ItemProgress selectedGame;
   private Canvas2 strokeStyle;
   private ArrayList pendingGames;
   /**
    * When true, refreshLoadedGames opens the detail view on the selected game instead of the
    * table; NewGameAction clears it.
    */
   private boolean loadPending;
   private TitleLabel statusLabel;
   /**
    * View code used by the last loadGames; view 1 hides the detail columns and sorts by date.
    */
   private int lastView;
   /**
    * Set while an archive list is being fetched, so the next refreshLoadedGames stores
    * pendingGames into savedList rather than gameList.
    */
   private boolean fromSaved;
   private boolean archiveMode;
   /**
    * 1 from setGames, 2 from setReviewGames, 3 from startEditing; onStart dispatches on it and
    * only mode 3 enables the review item.
    */
   private int mode;
   private boolean editing;
   private LoadGameScreen screen;
   private ItemListView toolbar;

   /**
    * Builds a fresh game from the view's default options and copies rank, variant and total into
    * it. The cast means the created game must be a GameSession, or a ClassCastException is thrown.
    */
   private ItemProgress createGame(BaseGameView view, RankedEntry entry) {
      ItemProgress game = view.createGame(view.newGameOptions());
      game.setGroup(entry.rank);
      game.setCardId(entry.variant);
      game.setStreakValue(entry.total);
      ((GameSession)game).onResume();
      return game;
   }

   /**
    * The parent is cast to LoadGameScreen, so it must be one.
    */
   private GameFilesPanel(Component parent, Database controller, BaseGameView defaultStore) {
      super(parent, true);
      DeviceInfo device = AppHost.instance.getDisplay();
      this.screen = (LoadGameScreen)parent;
      this.strokeStyle = AppHost.instance.createPaint();
      this.strokeStyle.setColor(ColorName.highlight);
      this.strokeStyle.setPaintStyle(PaintStyle.STROKE);
      // The outline stroke is 3 device units, converted to pixels.
      this.strokeStyle.setLineWidth(device.toPixels(3));
      this.table = new GameTable(this);
      this.controller = controller;
      this.defaultStore = defaultStore;
      this.addChild(this.table, 100, 1);
      this.buildButtons(device);
      // The status label exists only for appType 33; the other code paths check statusLabel for
      // null, except showStatus, which needs it.
      if (Settings.getAppSettings().appType == 33) {
         this.createStatusLabel();
      }

      // Snapshot of asset key, language and debug flag that loadGames compares against to decide
      // whether column setup must be refreshed.
      this.assetKey = AssetCache.getInstance().getCurrentKey();
      this.locale = LanguageManager.currentLangCode();
      this.debugMode = Settings.debugMode;
      // These three arrays are parallel: position n in each makes toolbar item n, and
      // updateButtons enables items by those positions, so reordering must keep all three and
      // updateButtons in step. Both archive slots share ArchiveAction; moveSelected picks
      // direction from archiveMode.
      int[] labels = new int[]{StringIds.loadGame, StringIds.deleteGame, StringIds.showList, StringIds.gameInfo, StringIds.showArchive, StringIds.archiveGame, StringIds.unarchiveGame, StringIds.reviewAnswers};
      String[] icons = new String[]{"game/load_game.png", "base/trash.png", "game/list.png", "base/info.png", "game/archive_show.png", "game/archive_in.png", "game/archive_out.png", "base/info.png"};
      ClickListener[] actions = new ClickListener[]{new OpenGameAction(), new DeleteGameAction(), new CancelAction(), new GameInfoAction(), new NewGameAction(), new ArchiveAction(), new ArchiveAction(), new ReviewAction()};
      this.toolbar = new ItemListView(parent, labels, icons, actions);
      // The detail panel built in buildButtons sits below the table with the same weight.
      this.addChild(this.buttonPanel, 100, 1);
      TitleLabel label = this.statusLabel;
      if (label != null) {
         this.addChild(label, 100, 1);
      }

      // The toolbar gets a fixed height of two button heights.
      this.addChild(this.toolbar, device.getButtonHeight() * 2, 2);
   }

   /**
    * Detail view for selectedGame alone, with no row array, so nav buttons stay hidden;
    * selectedGame must be non-null.
    */
   private void showDefault() {
      ItemProgress game = this.selectedGame;
      this.showRows(null, game.describe(game.getLevelValue()), StringIds.gameDetails, 0);
   }

   /**
    * Consumes pendingGames: they go to savedList when the archive button asked for them, else to
    * gameList, and are loaded in view 1. With loadPending set, the detail view opens on the
    * selected game's row; otherwise the table is shown.
    */
   private void refreshLoadedGames() {
      ArrayList games = this.pendingGames;
      if (this.fromSaved) {
         this.savedList = games;
         this.fromSaved = false;
      } else {
         this.gameList = games;
      }

      this.loadGames(games, 1);
      if (this.table.getLayout() != null) {
         if (this.loadPending) {
            int index = this.indexOfSelected();
            if (index != -1) {
               this.table.selectRow(index);
            }

            ItemProgress game = this.selectedGame;
            String text = game == null ? "" : game.describe(game.getLevelValue());
            // Row index for the nav buttons: a found index is kept, e.g. 3 stays 3; not found with
            // 5 games gives 0; not found with no games gives -1, which disables both nav buttons.
            this.showRows(this.rows, text, StringIds.gameDetails, index != -1 || games.size() <= 0 ? index : 0);
            this.updateButtons();
         } else {
            this.showTable();
         }
      }

   }

   /**
    * Builds the detail panel: previous/next row, separator, info label taking the spare weight,
    * separator. updateNavButtons treats item 0 as previous and item 1 as next, so this add order
    * matters.
    */
   private void buildButtons(DeviceInfo device) {
      this.buttonPanel = new LinearLayoutPanel(this.getParent(), true);
      ArrayList buttons = new ArrayList<>();
      buttons.add(new TextArgs(StringIds.previous, null, new NavigateAction(false)));
      buttons.add(new TextArgs(StringIds.next, null, new NavigateAction(true)));
      this.navButtons = new ButtonRow(this.buttonPanel, buttons);
      this.navButtons.setBackgroundColor(ColorName.buttonBar);
      this.navButtons.setItemsFlag(true);
      this.navButtons.setGap(10);
      this.buttonPanel.addChild(this.navButtons, device.getButtonHeight(), 2);
      Component topSeparator = new ColoredPanel(this.buttonPanel);
      topSeparator.setBackgroundColor(ColorName.separator);
      this.buttonPanel.addChild(topSeparator, 1, 2);
      this.infoLabel = new TitleLabel(this);
      this.buttonPanel.addChild(this.infoLabel, 100, 1);
      Component bottomSeparator = new ColoredPanel(this.buttonPanel);
      bottomSeparator.setBackgroundColor(ColorName.separator);
      this.buttonPanel.addChild(bottomSeparator, 1, 2);
   }

   private void createStatusLabel() {
      this.statusLabel = new TitleLabel(this.getParent());
      this.statusLabel.setVisible(false);
   }

   /**
    * Creates the panel on first call only; later calls ignore their arguments, so attach is how
    * controller, store and screen are swapped.
    */
   public static GameFilesPanel getInstance(Component parent, Database controller, BaseGameView defaultStore) {
      if (instance == null) {
         instance = new GameFilesPanel(parent, controller, defaultStore);
      }

      return instance;
   }

   /**
    * Passes true so new games in the archive are deletable too. Deleted entries go to queryRecords
    * with the archive flag, and outside the archive they also leave BaseGameView's saved games.
    * The remaining rows become the table. With nothing checked that qualifies, partitionGames
    * returns null and nothing happens.
    */
   private void deleteSelected() {
      GameLists lists = this.partitionGames(true);
      if (lists != null) {
         if (this.archiveMode) {
            this.savedList = lists.moved;
         } else {
            this.gameList = lists.moved;
         }

         this.controller.queryRecords(Settings.getAppSettings().accountId, null, lists.kept, this.archiveMode, false);
         if (!this.archiveMode) {
            BaseGameView.removeSavedGames(lists.kept);
         }

         this.rows = (GameRow[])lists.movedRows.toArray(new GameRow[0]);
         this.table.setRows(this.rows);
         this.fromSaved = this.archiveMode;
         this.showTable();
      }
   }

   /**
    * Switches to the detail view: table hidden, detail panel shown, status label hidden and back
    * disabled when it exists. Nav buttons appear only when rowData is given; index -1 disables
    * both.
    */
   private void showRows(RowData[] rowData, String text, int titleId, int index) {
      this.screen.setProgress(titleId);
      this.table.setVisible(false);
      this.buttonPanel.setVisible(true);
      TitleLabel label = this.statusLabel;
      if (label != null) {
         label.setVisible(false);
         this.screen.setBackEnabled(false);
      }

      this.navButtons.setVisible(rowData != null);
      this.infoLabel.setText(text);
      if (rowData != null) {
         this.updateNavButtons(rowData, index);
      }

      this.updateButtons();
      ScreenHolder.instance.finishFrame();
   }

   // Checked plain entries go to "kept", all others stay with their rows in "moved".
   private GameLists partitionGames(boolean deleting) {
      GameLists lists = new GameLists();

      for (int i = 0; i < this.rows.length; ++i) {
         GameRow row = this.rows[i];
         ItemProgress game = row.savedGame;
         RankedEntry entry = row.game;
         // A row qualifies when checked, not flagged and with variant 0; when restoring from the
         // archive (not deleting, archiveMode true) its game must also be missing or not new.
         // Example: a new archived game that is checked stays in moved on restore but goes to kept
         // on delete.
         if (this.table.isChecked(i) && !entry.flagged && entry.variant == 0 && (deleting || !this.archiveMode || game == null || !game.isNew())) {
            lists.kept.add(this.rows[i].game);
         } else {
            lists.moved.add(this.rows[i].game);
            lists.movedRows.add(this.rows[i]);
         }
      }

      // Null when nothing qualifies, so callers skip the database and list updates.
      return lists.kept.size() <= 0 ? null : lists;
   }

   /**
    * Identity match works because loadGames reuses the selectedGame object for the row with its
    * level value as rank; -1 when absent or when no game is selected.
    */
   private int indexOfSelected() {
      if (this.selectedGame != null) {
         for (int i = 0; i < this.rows.length; ++i) {
            if (this.rows[i].savedGame == this.selectedGame) {
               return i;
            }
         }

         return -1;
      }

      return -1;
   }

   /**
    * For appType 33 the main view supplies the view for this game name, which may be null;
    * loadGames then leaves the row's game null. Otherwise the default store serves every name.
    */
   private BaseGameView storeFor(String name) {
      BaseGameView view = this.defaultStore;
      return Settings.getAppSettings().appType == 33 ? ((BaseGameView)ScreenHolder.instance.getMainView()).getViewForApp(name) : view;
   }

   /**
    * True if any entry has a positive variant; this decides whether the card column shows. An
    * empty list gives false.
    */
   private boolean hasAnswers(ArrayList games) {
      for (RankedEntry entry : (ArrayList<RankedEntry>)games) {
         if (entry.variant > 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * Only appType 33 asks the main view; updateButtons treats a true result like the current game
    * and blocks removal.
    */
   private boolean isEditable(int index) {
      if (Settings.getAppSettings().appType == 33) {
         return ((BaseGameView)ScreenHolder.instance.getMainView()).keepsCurrentGame(this.rows[index].game);
      }

      return false;
   }

   /**
    * Columns are added in display order from the app settings, and each column id is the key
    * GameRow uses to fill its cell. Column 10000 is the "#" column. adjustButtons receives the
    * columns and a candidate id list and returns the ids handed to selectColumns.
    */
   private void buildColumns(int view) {
      ArrayList columns = new ArrayList<>();
      if (this.userInfo.isMultiGame()) {
         RecordSource.addColumn(columns, StringIds.columnGame, Placement.LEFT, null, 0);
      }

      if (CharTypes.hasCardColumn(this.userInfo.appType)) {
         RecordSource.addColumn(columns, StringIds.columnCard, Placement.LEFT, null, 0);
      }

      if (this.userInfo.appType != 31) {
         RecordSource.addColumn(columns, 10000, Placement.RIGHT, "#", 0);
         RecordSource.addColumn(columns, StringIds.columnLanguage, Placement.LEFT, null, 2);
         RecordSource.addColumn(columns, StringIds.columnLevel, Placement.RIGHT, null, 1);
      }

      RecordSource.addColumn(columns, StringIds.columnDate, Placement.LEFT, null, 0);
      RecordSource.addColumn(columns, StringIds.columnTime, Placement.RIGHT, null, 0);
      RecordSource.addColumn(columns, StringIds.columnPoints, Placement.RIGHT, null, 0);
      if (this.userInfo.showBonus) {
         RecordSource.addColumn(columns, StringIds.columnBonus, Placement.RIGHT, null, 0);
      }

      if (CharTypes.hasDetailColumns(this.userInfo.appType) || this.userInfo.isMultiGame()) {
         RecordSource.addColumn(columns, StringIds.columnPlayers, Placement.LEFT, null, 0);
         RecordSource.addColumn(columns, StringIds.columnStatus, Placement.LEFT, null, 0);
         RecordSource.addColumn(columns, StringIds.columnRounds, Placement.RIGHT, null, 0);
      } else if (this.userInfo.appType != 31) {
         RecordSource.addColumn(columns, StringIds.columnStatus, Placement.LEFT, null, 0);
      }

      int[] selected = this.defaultStore.adjustButtons(columns, new int[]{StringIds.columnStatus, StringIds.columnPlayers, StringIds.columnRounds, StringIds.columnPoints, StringIds.columnBonus, StringIds.columnLevel, StringIds.columnLanguage, StringIds.columnTime, StringIds.columnGame, StringIds.columnDate});
      RecordLayout layout = new RecordLayout(columns);
      layout.selectColumns(selected);
      this.table.setLayout(layout);
      this.updateColumnVisibility(view);
   }

   /**
    * Returns a new list, or null when first is null, so a list never loaded stays null and is
    * fetched on its next visit; second must be non-null.
    */
   private ArrayList concatLists(ArrayList first, ArrayList second) {
      ArrayList result;
      if (first == null) {
         result = null;
      } else {
         result = new ArrayList<>(first);
         result.addAll(second);
      }

      return result;
   }

   /**
    * Archives or restores checked entries: from the normal list they join savedList, from the
    * archive they join gameList, and updateGroup gets the target archive flag. The saved game
    * registry gains restored entries and loses archived ones. If the receiving list was never
    * loaded it stays null.
    */
   private void moveSelected() {
      GameLists lists = this.partitionGames(false);
      if (lists != null) {
         if (this.archiveMode) {
            this.savedList = lists.moved;
            this.gameList = this.concatLists(this.gameList, lists.kept);
         } else {
            this.gameList = lists.moved;
            this.savedList = this.concatLists(this.savedList, lists.kept);
         }

         this.controller.updateGroup(Settings.getAppSettings().accountId, null, lists.kept, !this.archiveMode);
         if (this.archiveMode) {
            BaseGameView.addSavedGames(lists.kept);
         } else {
            BaseGameView.removeSavedGames(lists.kept);
         }

         this.rows = (GameRow[])lists.movedRows.toArray(new GameRow[0]);
         this.table.setRows(this.rows);
         this.updateButtons();
      }
   }

   /**
    * View 1 hides the detail columns and sorts by date; other views show them and sort by the card
    * column for appType 31, else by the "#" column.
    */
   private void updateColumnVisibility(int view) {
      int[] columns = new int[]{StringIds.columnGame, StringIds.columnCard, StringIds.columnLanguage, StringIds.columnLevel, StringIds.columnPlayers, StringIds.columnRounds, StringIds.columnStatus};
      this.table.setColumnsHidden(columns, view == 1);
      if (view != 1) {
         this.table.sortBy(this.userInfo.appType == 31 ? StringIds.columnCard : 10000, true);
      } else {
         this.table.sortBy(StringIds.columnDate, false);
      }

   }

   /**
    * Column layout is built only on the first load and column visibility only redone when the view
    * changes, but the snapshot is refreshed whenever any watched value differs.
    */
   private void loadGames(ArrayList games, int view) {
      boolean firstLoad = this.table.getLayout() == null;
      if (firstLoad || !AssetCache.getInstance().getCurrentKey().equals(this.assetKey) || !this.locale.equals(LanguageManager.currentLangCode()) || this.lastView != view || this.debugMode != Settings.debugMode) {
         if (firstLoad) {
            this.buildColumns(view);
         } else if (this.lastView != view) {
            this.updateColumnVisibility(view);
         }

         this.lastView = view;
         this.assetKey = AssetCache.getInstance().getCurrentKey();
         this.locale = LanguageManager.currentLangCode();
         this.debugMode = Settings.debugMode;
      }

      this.rows = null;
      // Entries the default store does not accept get no row, so row indices can differ from list
      // indices.
      if (games != null) {
         this.table.setColumnVisible(StringIds.columnCard, this.hasAnswers(games));
         ArrayList gameRows = new ArrayList<>();

         for (int i = 0; i < games.size(); ++i) {
            RankedEntry entry = (RankedEntry)games.get(i);
            if (this.defaultStore.acceptsGame(entry.name)) {
               ItemProgress game;
               // Reusing the selectedGame object keeps the identity checks in drawRow,
               // indexOfSelected and updateButtons working.
               if (this.selectedGame != null && entry.rank == this.selectedGame.getLevelValue()) {
                  game = this.selectedGame;
               } else {
                  try {
                     BaseGameView view2 = this.storeFor(entry.name);
                     if (view2 != null) {
                        // Three rebuild paths: variant at or above 2000000 uses createGame; a
                        // flagged entry builds from the settings' game in state 5 with its card
                        // id; anything else starts from new game options in state 4 and reads its
                        // stored blobs.
                        if (entry.variant >= 2000000) {
                           game = this.createGame(view2, entry);
                        } else if (entry.flagged) {
                           ContentItem spec = view2.getSettings().createGame(false);
                           spec.setState(5);
                           game = view2.createGame(spec);
                           game.setCardId(entry.variant);
                        } else {
                           ContentItem spec = view2.newGameOptions();
                           spec.setState(4);
                           byte[] primary;
                           ByteStream summary;
                           // The same ByteStream object is passed to readFrom and then to
                           // readSummary, so the summary is read after the spec data from the
                           // first primary blob.
                           if (entry.primaryBlobs != null && (primary = entry.primaryBlobs[0].bytes) != null) {
                              summary = new ByteStream(primary);
                              spec.readFrom(summary);
                           } else {
                              // Without a primary blob the spec takes the current item name and
                              // identity from Settings, and no summary is read.
                              spec.setLabel(Settings.currentItemName);
                              spec.setIdentity(Settings.currentId, Settings.defaultCountry);
                              summary = null;
                           }

                           game = view2.createGame(spec);
                           game.setCardId(entry.variant);
                           game.setStreakValue(entry.total);
                           if (summary != null) {
                              game.readSummary(summary);
                           }

                           if (entry.secondaryBlobs != null) {
                              byte[] state = entry.secondaryBlobs[0].bytes;
                              if (state != null) {
                                 game.readState(new ByteStream(state));
                              }
                           }
                        }

                        game.setGroup(entry.rank);
                     } else {
                        game = null;
                     }
                  } catch (Exception e) {
                     System.out.println("Game File with id " + entry.rank + " is invalid");
                     game = null;
                  }
               }

               gameRows.add(new GameRow(entry, game));
            }
         }

         this.rows = (GameRow[])gameRows.toArray(new GameRow[0]);
      } else {
         // A null list gives an empty array rather than null, so later loops over rows still work.
         this.rows = new GameRow[0];
      }

      this.table.updateRowLabels(this.rows);
      this.table.setRows(this.rows);
      this.table.refresh();
   }

   /**
    * Previous is enabled unless at the first row, next unless at the last. Example: 4 rows at
    * index 3 enables previous only; index -1 disables both.
    */
   private void updateNavButtons(RowData[] rowData, int index) {
      ButtonRow buttons = this.navButtons;
      if (buttons != null) {
         TextLabel[] items = buttons.getItems();
         items[0].setEnabled(index != -1 && index != 0);
         items[1].setEnabled(index != -1 && index != rowData.length - 1);
      }

   }

   /**
    * Takes effect at the next onStart, which runs refreshLoadedGames for mode 1.
    */
   public void setGames(ArrayList games, ItemProgress game) {
      this.selectedGame = game;
      this.pendingGames = games;
      this.mode = 1;
   }

   public void setLoadPending(boolean pending) {
      this.loadPending = pending;
   }

   /**
    * Sets each toolbar item by its position in the constructor's arrays. Every branch that reads
    * rows[selected] first checks selected != -1.
    */
   public void updateButtons() {
      int selected = this.table.getSelectedIndex();
      boolean hasGame = selected != -1 && this.rows[selected].savedGame != null;
      this.toolbar.setItemEnabled(0, hasGame);
      ItemProgress game;
      boolean canRemove;
      // Removal is blocked for no selection, the current game, a game with a level and a card, or
      // an editable row. In those cases multi-select still allows it when the row has a game
      // without a card. Example: an unselected-elsewhere row whose game is null and not editable
      // gets canRemove true.
      if (selected == -1 || (game = this.rows[selected].savedGame) == this.selectedGame || game != null && game.getLevel() != -1 && this.rows[selected].savedGame.hasCard() || this.isEditable(selected)) {
         if (this.table.isMultiSelect() && selected != -1) {
            ItemProgress checkedGame = this.rows[selected].savedGame;
            canRemove = checkedGame != null && !checkedGame.hasCard();
         } else {
            canRemove = false;
         }
      } else {
         canRemove = true;
      }

      this.toolbar.setItemEnabled(1, canRemove);
      ItemProgress shownGame;
      // Info needs the table view and a selected row whose game exists and has a level other than
      // -1.
      boolean canShowInfo = !this.isListVisible() && selected != -1 && (shownGame = this.rows[selected].savedGame) != null && shownGame.getLevel() != -1;
      // The list item (CancelAction) returns from the detail view, except in mode 3 where that
      // view is the only one.
      this.toolbar.setItemEnabled(2, this.isListVisible() && this.mode != 3);
      this.toolbar.setItemEnabled(3, canShowInfo);
      this.toolbar.setItemEnabled(4, !this.archiveMode && !this.isListVisible() && this.userInfo.appType != 31);
      this.toolbar.setItemEnabled(5, canRemove && !this.isListVisible() && !this.archiveMode);
      // Restore also needs multi-select, or a selected row whose game is missing or not new,
      // matching the test in partitionGames.
      boolean canRestore = this.table.isMultiSelect() || selected != -1 && (this.rows[selected].savedGame == null || !this.rows[selected].savedGame.isNew());
      this.toolbar.setItemEnabled(6, canRemove && !this.isListVisible() && this.archiveMode && canRestore);
      // Review needs mode 3, where startEditing has set selectedGame.
      this.toolbar.setItemEnabled(7, this.mode == 3 && this.selectedGame.isAvailable());
      // The whole toolbar hides when no item is enabled.
      this.toolbar.setVisible(this.toolbar.countEnabled() > 0);
      // Its items are placed by how many are enabled, so they are placed again.
      this.toolbar.onSizeChanged(this.toolbar.getWidth(), this.toolbar.getHeight());
      ScreenHolder.instance.finishFrame();
   }

   /**
    * Title follows archiveMode; editing is cleared and back re-enabled only where the status label
    * exists.
    */
   public void showTable() {
      this.screen.setProgress(this.archiveMode ? StringIds.archiveTitle : StringIds.savedGamesTitle);
      this.table.setVisible(true);
      this.buttonPanel.setVisible(false);
      this.editing = false;
      TitleLabel label = this.statusLabel;
      if (label != null) {
         label.setVisible(false);
         this.screen.setBackEnabled(true);
      }

      this.updateButtons();
      ScreenHolder.instance.finishFrame();
   }

   /**
    * Needs statusLabel, which only appType 33 creates; the text comes from the main view.
    */
   public void showStatus() {
      this.table.setVisible(false);
      this.toolbar.setVisible(false);
      this.statusLabel.setVisible(true);
      this.screen.setBackEnabled(false);
      this.screen.setProgress(StringIds.statusTitle);
      String text = ((BaseGameView)ScreenHolder.instance.getMainView()).getExtraInfo();
      this.statusLabel.setText(text);
      ScreenHolder.instance.finishFrame();
   }

   /**
    * Loads pendingGames in view 2; on the first load it sorts by game column after the sort
    * applied by column setup.
    */
   public void refreshGames() {
      this.buttonPanel.setVisible(false);
      if (!this.table.isVisible()) {
         this.showTable();
      }

      boolean firstLoad = this.table.getLayout() == null;
      this.loadGames(this.pendingGames, 2);
      if (firstLoad) {
         this.table.sortBy(StringIds.columnGame, true);
      }

      this.table.refresh();
      this.updateButtons();
   }

   /**
    * Any mode other than 1 or 2, including 3, shows selectedGame alone.
    */
   @Override
   public void onStart() {
      int current = this.mode;
      if (current == 1) {
         this.refreshLoadedGames();
      } else if (current == 2) {
         this.refreshGames();
      } else {
         this.showDefault();
      }

   }

   public boolean isEditing() {
      return this.editing;
   }

   /**
    * Builds a game for the entry through its store and sets mode 3, so the next onStart shows it
    * in detail.
    */
   public void startEditing(RankedEntry entry) {
      this.selectedGame = this.createGame(this.storeFor(entry.name), entry);
      this.selectedGame.setGroup(entry.rank);
      this.mode = 3;
   }

   @Override
   public void onSizeChanged(int width, int height) {
      super.onSizeChanged(width, height);
   }

   /**
    * Reloads gameList in view 1; a null gameList gives an empty table.
    */
   public void leaveArchive() {
      this.archiveMode = false;
      this.loadGames(this.gameList, 1);
      this.screen.setProgress(StringIds.savedGamesTitle);
      this.updateButtons();
   }

   public boolean isArchiveMode() {
      return this.archiveMode;
   }

   public boolean isListVisible() {
      return this.buttonPanel.isVisible();
   }

   public boolean isStatusVisible() {
      TitleLabel label = this.statusLabel;
      return label != null && label.isVisible();
   }

   /**
    * Takes effect at the next onStart, which runs refreshGames for mode 2.
    */
   public void setReviewGames(ArrayList games, ItemProgress game) {
      this.selectedGame = game;
      this.pendingGames = games;
      this.mode = 2;
   }

   /**
    * Resets per-visit state; gameList, mode and the pending data are kept.
    */
   public void attach(Database controller, BaseGameView store, LoadGameScreen screen) {
      this.controller = controller;
      this.store = store;
      this.savedList = null;
      this.archiveMode = false;
      this.fromSaved = false;
      this.editing = false;
      this.screen = screen;
   }

   /**
    * If the chosen row is not the current game, records an open request with name, rank, variant
    * and a state of 0 for the normal list, 1 for archived and 2 for archived new. Then it switches
    * the main view to the store unless the game is foreign, or a QZ game other than the current
    * one; with nothing selected it switches straight away.
    */
   private class OpenGameAction implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         int selected = GameFilesPanel.this.table.getSelectedIndex();
         AppSettings settings = Settings.getAppSettings();
         if (selected != -1 && GameFilesPanel.this.rows[selected].savedGame != GameFilesPanel.this.selectedGame) {
            int state = !GameFilesPanel.this.archiveMode ? 0 : GameFilesPanel.this.rows[selected].savedGame.isNew() ? 2 : 1;
            GameFilesPanel.this.controller.insertRecord(Settings.getAppSettings().accountId, GameFilesPanel.this.rows[selected].game.name, null, GameFilesPanel.this.rows[selected].game.rank, GameFilesPanel.this.rows[selected].game.variant, state);
         }

         if (selected == -1 || !GameFilesPanel.this.defaultStore.isForeignGame(settings, GameFilesPanel.this.rows[selected].game) && (!GameFilesPanel.this.rows[selected].game.name.equals("QZ") || GameFilesPanel.this.rows[selected].savedGame == GameFilesPanel.this.selectedGame)) {
            ScreenHolder.instance.setMainView(GameFilesPanel.this.store);
         }

      }
   }

   /**
    * Deletes only after the confirmation dialog returns YES.
    */
   private class DeleteGameAction implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         ScreenHolder.instance.showInfoDialog(AppHost.instance.getString(StringIds.confirmDelete), new DialogCallback() {
            @Override
            public void onChoice(PromoChoice choice) {
               if (choice == PromoChoice.YES) {
                  GameFilesPanel.this.deleteSelected();
               }
            }
         });
      }
   }

   private class GameTable extends RecordSource {
      public GameTable(Component parent) {
         super(parent);
      }

      // Outlines the row that holds the selected game.
      @Override
      protected void drawRow(Renderer renderer, int row, int y) {
         super.drawRow(renderer, row, y);
         if (row > 0 && GameFilesPanel.this.rows[row - 1].savedGame == GameFilesPanel.this.selectedGame) {
            // Insetting by half the line width and shrinking by the full width keeps the stroke
            // inside the row; a 6px line gives inset 3 and a rectangle 6px narrower and shorter
            // than the row.
            int inset = GameFilesPanel.this.strokeStyle.getLineWidth() / 2;
            renderer.drawRect(inset, y + inset, width - GameFilesPanel.this.strokeStyle.getLineWidth(), rowHeight - GameFilesPanel.this.strokeStyle.getLineWidth(), GameFilesPanel.this.strokeStyle);
         }

      }

      @Override
      public void onCellClicked(int x, int y, int row) {
         super.onCellClicked(x, y, row);
         // Runs after the base class handles the click, so the toolbar sees the new selection.
         GameFilesPanel.this.updateButtons();
      }

      /**
       * The two flags from new Flags() are narrowed with && over all rows, so once false they stay
       * false. Plain rows test the item name; card-pack rows let their entry restrict the flags
       * unless in practice mode; other rows also compare format keys with the current one. The
       * language column hides only when both flags stay true, and its type and cell text depend on
       * musicEnabled.
       */
      public void updateRowLabels(GameRow[] gameRows) {
         Flags flags = new Flags();
         String formatKey = LocaleFormat.formatKey(GameFilesPanel.this.userInfo.appType, Settings.currentItemName, Settings.defaultCountry);

         for (GameRow row : gameRows) {
            ItemProgress game = row.savedGame;
            if (game != null) {
               if (row.game.variant == 0) {
                  flags.soundEnabled = flags.soundEnabled && game.getItemNameValue().equals(Settings.currentItemName);
               } else if (game.getCard() instanceof LanguagePack) {
                  LanguagePack pack = (LanguagePack)row.savedGame.getCard();
                  if (!pack.isPracticeMode()) {
                     pack.getEntry(row.game.variant).restrict(flags);
                  }
               } else {
                  flags.soundEnabled = flags.soundEnabled && row.savedGame.getItemNameValue().equals(Settings.currentItemName);
                  flags.musicEnabled = flags.musicEnabled && LocaleFormat.formatKey(GameFilesPanel.this.userInfo.appType, row.savedGame.getSettings().getLabel(), row.savedGame.getSettings().getSubtitle()).equals(formatKey);
               }
            }
         }

         boolean showLanguage = !(flags.soundEnabled && flags.musicEnabled);
         this.setColumnVisible(StringIds.columnLanguage, showLanguage);
         if (showLanguage) {
            this.getColumn(StringIds.columnLanguage).setType(flags.musicEnabled ? 2 : 5);

            for (GameRow row : gameRows) {
               if (row.savedGame == null) {
                  continue;
               }

               Bonus card = row.savedGame.getCard();
               if (card != null && card instanceof LanguagePack) {
                  LanguagePack pack = (LanguagePack)row.savedGame.getCard();
                  LocaleProfile entry = pack.getEntry(row.game.variant);
                  if (!flags.musicEnabled && !pack.isPracticeMode()) {
                     row.onEvent(StringIds.columnLanguage, entry.getLanguageTag());
                  } else {
                     row.onEvent(StringIds.columnLanguage, entry.getName());
                  }
               } else if (!flags.musicEnabled) {
                  row.onEvent(StringIds.columnLanguage, LocaleFormat.formatKey(GameFilesPanel.this.userInfo.appType, row.savedGame.getSettings().getLabel(), row.savedGame.getSettings().getSubtitle()));
               } else {
                  row.onEvent(StringIds.columnLanguage, row.savedGame.getSettings().getLabel());
               }
            }
         }

      }
   }

   private class GameRow extends RowData {
      ItemProgress savedGame;
      RankedEntry game;

      public GameRow(RankedEntry entry, ItemProgress progress) {
         super(GameFilesPanel.this.table);
         // An entry named "AA" is shown as "PB".
         String name = entry.name.equals("AA") ? "PB" : entry.name;
         this.onEvent(StringIds.columnGame, name);
         if (progress != null) {
            int variant = entry.variant;
            if (variant > 0) {
               Bonus card = ItemCatalog.getItem(entry.name, variant);
               if (card != null) {
                  this.onEvent(StringIds.columnCard, card.getTitle());
               } else {
                  this.onEventData(StringIds.columnCard, AppHost.instance.getString(StringIds.notAvailable), "ZZZ");
               }
            } else {
               this.onEventData(StringIds.columnCard, "", "ZZZ");
            }
         } else {
            this.onEventData(StringIds.columnCard, AppHost.instance.getString(StringIds.notAvailable), "ZZZ");
         }

         if (entry.name.equals("QZ")) {
            if (GameFilesPanel.this.userInfo.appType != 31) {
               this.onEventData(10000, "", entry.rank);
            }
         } else {
            // The "#" cell shows total + 1 for variant entries, else the rank, and always sorts by
            // rank. Example: variant 3 with total 4 shows "5". QZ rows get a blank cell, and only
            // when appType is not 31.
            this.onEventData(10000, Integer.valueOf(entry.variant > 0 ? entry.total + 1 : entry.rank).toString(), entry.rank);
         }

         if (progress != null) {
            // The rebuilt game fills its own remaining cells.
            progress.fillDetails(this);
         }

         this.game = entry;
         this.savedGame = progress;
      }
   }

   /**
    * kept holds the entries acted on, moved the entries left in view, and movedRows their rows in
    * table order.
    */
   private class GameLists {
      ArrayList kept = new ArrayList<>();
      ArrayList moved = new ArrayList<>();
      ArrayList movedRows = new ArrayList<>();
   }

   /**
    * Records a request for selectedGame with its settings key, level, card id and state 0.
    */
   private class ReviewAction implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         System.out.println("Reviewing Answers");
         GameFilesPanel.this.controller.insertRecord(Settings.getAppSettings().accountId, GameFilesPanel.this.selectedGame.getSettingsKey(), null, GameFilesPanel.this.selectedGame.getLevelValue(), GameFilesPanel.this.selectedGame.getCardId(), 0);
      }
   }

   /**
    * Shared by the archive and restore items; moveSelected picks the direction from archiveMode.
    */
   private class ArchiveAction implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         GameFilesPanel.this.moveSelected();
      }
   }

   /**
    * Opens the archive. The first time it sets fromSaved, asks the controller for archive data and
    * runs onStart; later it reloads the cached savedList. The archive title is set after loading
    * so it replaces any title set during onStart.
    */
   private class NewGameAction implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         GameFilesPanel.this.loadPending = false;
         if (GameFilesPanel.this.savedList == null) {
            GameFilesPanel.this.fromSaved = true;
            GameFilesPanel.this.controller.setFlags(Settings.getAppSettings().accountId, null, false, true);
            GameFilesPanel.this.onStart();
         } else {
            GameFilesPanel.this.loadGames(GameFilesPanel.this.savedList, 1);
         }

         GameFilesPanel.this.archiveMode = true;
         GameFilesPanel.this.screen.setProgress(StringIds.archiveTitle);
         GameFilesPanel.this.updateButtons();
      }
   }

   /**
    * Opens the detail view for the selected row, whose game must exist, as the info item's
    * enablement ensures. Clearing and reselecting leaves only that row selected under
    * multi-select.
    */
   private class GameInfoAction implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         int selected = GameFilesPanel.this.table.getSelectedIndex();
         if (selected != -1) {
            GameRow row = GameFilesPanel.this.rows[selected];
            String text = row.savedGame.describe(row.game.rank);
            GameFilesPanel.this.showRows(GameFilesPanel.this.rows, text, StringIds.gameDetails, selected);
            GameFilesPanel.this.editing = true;
            GameFilesPanel.this.table.clearSelection();
            GameFilesPanel.this.table.selectRow(selected);
            ScreenHolder.instance.finishFrame();
         }

      }
   }

   /**
    * Returns to the table and scrolls to the row last shown in detail.
    */
   private class CancelAction implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         int selected = GameFilesPanel.this.table.getSelectedIndex();
         GameFilesPanel.this.showTable();
         if (selected != -1) {
            GameFilesPanel.this.table.scrollToRow(selected);
         }

      }
   }

   /**
    * Moves the selection one row and shows its description; the nav buttons' enablement keeps the
    * target inside rows. A missing game gets a label built from the game label, rank and the
    * not-available text in bold.
    */
   private class NavigateAction implements ClickListener {
      boolean forward;

      NavigateAction(boolean forward) {
         this.forward = forward;
      }

      @Override
      public void onClick(InteractiveWidget widget) {
         int current = GameFilesPanel.this.table.getSelectedIndex();
         int target = (this.forward ? 1 : -1) + current;
         GameRow[] allRows = GameFilesPanel.this.rows;
         GameRow row = GameFilesPanel.this.rows[target];
         ItemProgress game = row.savedGame;
         String text = game != null ? game.describe(row.game.rank) : AppHost.instance.getString(StringIds.gameLabel) + " " + row.game.rank + ": <B>" + AppHost.instance.getString(StringIds.notAvailable) + "</B>";
         if (current != -1) {
            GameFilesPanel.this.table.deselectRow(current);
         }

         GameFilesPanel.this.table.selectRow(target);
         GameFilesPanel.this.infoLabel.setText(text);
         GameFilesPanel.this.updateNavButtons(allRows, target);
         GameFilesPanel.this.updateButtons();
      }
   }
}
