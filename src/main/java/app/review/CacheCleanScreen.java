/*
 * Builds a settings page that lists removable downloaded content and removes an entry when its
 * trash button is pressed. registerFactory adds a factory to the recover-storage screen. That
 * factory's apply creates the page and stores it in a static field, and isActive then calls
 * rebuildList on it, so apply must run before isActive. rebuildList first counts removable entries
 * across all catalogs and sizes the row array to that count. It then fills the array with
 * addItemRows, whose filters must match countRemovable entry for entry. Each row carries a
 * CleanItem that CleanItemAction passes to the database when pressed.
 */
package app.review;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.advert.AppHost;
import app.advert.StringIds;
import app.book.Book;
import app.book.Database;
import app.book.Flags;
import app.book.ItemCatalog;
import app.book.LanguagePack;
import app.book.LocaleProfile;
import app.book.PackDifficulty;
import app.graphics.Placement;
import app.hangman.ui.Component;
import app.hangman.ui.TextLabel2;
import app.lang.LanguageManager;
import app.popup.DialogCallback;
import app.popup.PromoChoice;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.settings.SettingsFilter;
import app.ui.LinearLayoutPanel;
import rowdata.FieldBinding;
import rowdata.RecordLayout;
import rowdata.RecordSource;
import rowdata.RowCallback;
import rowdata.RowData;
import app.config.AppSettings;
import app.config.CharTypes;
import app.core.LanguageIds;
import app.settings.Settings;
import app.bonus.Bonus;

/** Page that lists downloaded packs and lets the user remove them. */
public class CacheCleanScreen extends LinearLayoutPanel {
    /**
     * Set once the factory is registered, so repeated registerFactory calls add it only one time.
     */
    private static boolean initialized;
    /**
     * Last page made by CacheCleanFactory.apply; isActive reads it, so it is null until apply has
     * run.
     */
    private static CacheCleanScreen instance;
    TextLabel2 header;
    AppSettings settings = Settings.getAppSettings();
    /**
     * Table of rows, built with the parent component rather than this panel, and filled by
     * rebuildList.
     */
    RecordSource itemList;

    /**
     * Creates
     * @param component parent
     */
    public CacheCleanScreen(Component component) {
        super(component, true);
        this.header = new TextLabel2(this);
        this.header.setBold();
        addChild(this.header, 20, 1);
        this.itemList = new RecordSource(component);

        // Set before the list is added; rebuildList later gives the list its own layout built from
        // the column list.
        this.itemList.setColumnCount(3);
        addChild(this.itemList, 80, 1);
    }

    /** Registers itself in recover storage screen. */
    public static void registerFactory() {

        if (!initialized) {
            RecoverStorageScreen.registerItem(new CacheCleanFactory());
            initialized = true;
        }
    }

    /**
     * Asks for confirmation, then removes the item and shows the given screen.
     * @param gateway db.
     * @param itemId item to remove.
     * @param screen screen shown afterwards.
     */
    public static void confirmClean(final Database gateway, final int itemId, final BaseScreen screen) {
        // The prompt is the three strings joined with ". ", the same text rebuildList puts in the
        // header; parts A, B and C read "A. B. C".
        String partOne = AppHost.instance.getString(StringIds.cleanPromptPart1);
        String partTwo = AppHost.instance.getString(StringIds.cleanPromptPart2);
        String partThree = AppHost.instance.getString(StringIds.cleanPromptPart3);
        Object[] parts = {partOne, partTwo, partThree};
        ScreenHolder.instance.showInfoDialog(String.format("%s. %s. %s", parts), new DialogCallback() {
            @Override
            public void onChoice(PromoChoice promoChoice) {
                // Only YES acts; any other choice leaves the data and the current view unchanged.
                if (promoChoice == PromoChoice.YES) {
                    Database database = gateway;
                    String gameProfile = Settings.getAppSettings().profile;
                    String userProfile = Settings.getAppSettings().profile;

                    // The current profile is passed as both the first and second argument, and
                    // itemId as both of the last two arguments.
                    database.updateRecord(gameProfile, userProfile, null, itemId, itemId);

                    // The popup is dismissed before the target screen is shown.
                    ScreenHolder.instance.dismissCurrentPopup();
                    ScreenHolder.instance.setMainView(screen);
                }
            }
        });
    }

    /** Counts the removable items of a catalog. */
    private int countRemovable(ItemCatalog root, Flags flags) {
        // Counts with the same filters addItemRows uses, since rebuildList sizes the row array
        // from this total; a timed pack with 3 flagged profiles and 2 unflagged adds 3, and an
        // available non-timed pack adds 1.
        int total = 0;
        ArrayList<Bonus> children = root.getItems();
        // A catalog with a null item list contributes zero.
        if (children != null) {
            for (Bonus child : (ArrayList<Bonus>) root.getItems()) {
                if (child instanceof LanguagePack && !child.isLocked()) {
                    LanguagePack pack = (LanguagePack) child;

                    // packs with timed mode contain locale profiles, which may be individually deleted
                    if (pack.isTimedMode()) {
                        LocaleProfile[] entries = pack.getEntries();
                        if (entries != null) {
                            for (LocaleProfile entry : entries) {
                                if (entry.flagged) {
                                    // Each counted profile updates the shared Flags; rebuildList
                                    // later reads its soundEnabled and musicEnabled to choose
                                    // columns, so counting must finish before the columns are
                                    // built.
                                    entry.restrict(flags);
                                    ++total;
                                }
                            }
                        }
                        // Timed packs never count as a whole pack, even when available.
                        continue;
                    }
                    // otherwise the whole pack.
                    if (child.isAvailable()) {
                        ++total;
                    }
                }
            }
        }
        return total;
    }

    /** Rebuilds the table; hides the page if no removable items were found. */
    public boolean rebuildList() {
        // total sums countRemovable over every catalog, and the one Flags instance collects
        // restrictions from all counted profiles.
        int total = 0;
        Flags flags = new Flags();
        ArrayList<ItemCatalog> catalogs = ItemCatalog.getAllCatalogs();
        for (ItemCatalog catalog : catalogs) {
            total += countRemovable(catalog, flags);
        }
        // With nothing to remove, the page hides itself and reports false, which the factory's
        // isActive passes on.
        if (total == 0) {
            setVisible(false);
            return false;
        }
        Object[] promptParts = new Object[3];
        promptParts[0] = AppHost.instance.getString(StringIds.cleanPromptPart1);
        promptParts[1] = AppHost.instance.getString(StringIds.cleanPromptPart2);
        promptParts[2] = AppHost.instance.getString(StringIds.cleanPromptPart3);
        this.header.setText(String.format("%s. %s. %s", promptParts));

        // Columns are added in display order: name only when the settings show names, then
        // description, then level and variant only for languages that use levels, then size,
        // percent and remove.
        ArrayList columns = new ArrayList();
        if (this.settings.isNameShown()) {
            RecordSource.addColumn(columns, StringIds.columnName, Placement.LEFT, null, 0);
        }
        RecordSource.addColumn(columns, StringIds.columnDescription, Placement.LEFT, null, 0);
        if (CharTypes.usesLevels(this.settings.language)) {
            RecordSource.addColumn(columns, StringIds.columnLevel, Placement.LEFT, null, 2);
            // The variant column appears only if a counted profile disabled sound or music; its
            // last argument is 5 when music is disabled, otherwise 2.
            if (!flags.soundEnabled || !flags.musicEnabled) {
                RecordSource.addColumn(columns, StringIds.columnVariant, Placement.LEFT, null, !flags.musicEnabled ? 5 : 2);
            }
        }
        RecordSource.addColumn(columns, StringIds.columnSize, Placement.RIGHT, null, 0);
        RecordSource.addColumn(columns, StringIds.columnPercent, Placement.RIGHT, null, 0);
        RecordSource.addColumn(columns, StringIds.columnRemove, Placement.LEFT, null, 0);
        RecordLayout recordLayout = new RecordLayout(columns);
        recordLayout.selectColumns(new int[]{StringIds.columnPercent, StringIds.columnVariant, StringIds.columnName, StringIds.columnSize, StringIds.columnLevel});
        // The remove column is bound to a trash image and a CleanItemAction, which receives the
        // CleanItem stored in that cell by addItemRow.
        recordLayout.setBinding(StringIds.columnRemove, new FieldBinding("base/trash.png", new CleanItemAction()));
        this.itemList.setLayout(recordLayout);
        setVisible(true);
        // The array has exactly total slots; addItemRows fills them in catalog order from index 0,
        // each call continuing where the last one stopped.
        RowData[] rows = new RowData[total];
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        int index = 0;
        for (ItemCatalog catalog2 : catalogs) {
            // When music is disabled, the variant cell shows the locale's language tag instead of
            // its name.
            index = addItemRows(catalog2, index, rows, decimalFormat, !flags.musicEnabled);
        }
        this.itemList.setRows(rows);
        // The size column is filled for every row but hidden after the rows are set.
        this.itemList.setColumnVisible(StringIds.columnSize, false);
        this.itemList.refresh();
        return true;
    }

    private int addItemRow(LanguagePack languagePack,
                           LocaleProfile localeProfile,
                           int rowIndex,
                           int spare,
                           RowData[] rows,
                           DecimalFormat decimalFormat,
                           boolean showVariant,
                           boolean useLanguageTag, CleanItem cleanItem) {
        // Writes one row at rowIndex and returns rowIndex + 1, so callers chain the return value
        // as the next free slot.
        RowData rowData = new RowData(this.itemList);
        int nextIndex = rowIndex + 1;
        rows[rowIndex] = rowData;
        rowData.onEvent(StringIds.columnName, languagePack.getTitle());
        rowData.onEvent(StringIds.columnDescription, languagePack.getDescription());
        // Only Book packs get a level cell: the first two characters of the difficulty name, with
        // the difficulty score as the cell's data value.
        if (languagePack instanceof Book) {
            Book book = (Book) languagePack;
            String difficultyName = PackDifficulty.getDifficultyName(book.getVariant());
            int difficultyScore = PackDifficulty.getDifficultyScore(book.getVariant());
            rowData.onEventData(StringIds.columnLevel, difficultyName.substring(0, 2), difficultyScore);
        }
        String variantName;
        // A false showVariant leaves the variant cell empty; otherwise useLanguageTag picks the
        // language tag over the profile name.
        if (showVariant) {
            if (useLanguageTag) {
                variantName = localeProfile.getLanguageTag();
            } else {
                variantName = localeProfile.getName();
            }
        } else {
            variantName = "";
        }
        rowData.onEvent(StringIds.columnVariant, variantName);
        // spare is divided by 1024 and floored at 0.01, so 5 gives 0.0049, shown as 0.01 MB, and
        // 2048 gives 2.00 MB; the numeric value is kept as the cell data.
        double sizeMb = ((double) spare) / 1024.0d;
        if (sizeMb < 0.01d) {
            sizeMb = 0.01d;
        }
        rowData.onEventData(StringIds.columnSize, decimalFormat.format(sizeMb) + " MB", sizeMb);
        double percent;
        // A zero level avoids division by zero and shows 0.00%; otherwise total 3 over level 12
        // gives 25.00%.
        if (localeProfile.resolveLevel() == 0) {
            percent = 0.0d;
        } else {
            percent = ((double) localeProfile.total) * 100.0d / ((double) localeProfile.resolveLevel());
        }
        rowData.onEventData(StringIds.columnPercent, decimalFormat.format(percent) + "%", percent);
        // The remove cell has empty text and the CleanItem as data, which CleanItemAction reads
        // when pressed.
        rowData.onEventData(StringIds.columnRemove, "", cleanItem);
        return nextIndex;
    }

    /** Adds a row for every removable item of a catalog, skipping items that are no language pack. */
    private int addItemRows(ItemCatalog root, int rowIndex, RowData[] rows, DecimalFormat decimalFormat, boolean useLanguageTag) {
        // Walks the items with the same filters as countRemovable and returns the next free row
        // index after this catalog.
        int index = rowIndex;
        if (root.getItems() != null) {
            for (Bonus bonus : (ArrayList<Bonus>) root.getItems()) {
                if (bonus instanceof LanguagePack) {
                    LanguagePack languagePack = (LanguagePack) bonus;
                    if (!bonus.isLocked() && languagePack.isTimedMode()) {
                        LocaleProfile[] entries = languagePack.getEntries();
                        if (entries != null) {
                            for (LocaleProfile localeProfile : entries) {
                                if (localeProfile.flagged) {
                                    // The size comes from the language spec found by the profile's
                                    // name, looked up for its language id, and sets the end of the
                                    // range.
                                    int sizeFor = LanguageManager.getInstance().findSpec(localeProfile.name).sizeFor(localeProfile.languageId);
                                    // pack id rounded down to its hundred
                                    int start = languagePack.getId() / 100 * 100;
                                    // For pack id 1234, start is 1200 and the range ends at 1200
                                    // plus sizeFor; the row's size cell uses the profile's spare
                                    // value.
                                    CleanItem cleanItem = new CleanItem(languagePack, start, start + sizeFor, localeProfile);
                                    index = addItemRow(languagePack, localeProfile, index, localeProfile.spare, rows, decimalFormat, true, useLanguageTag, cleanItem);
                                }
                            }
                        }
                    } else if (!bonus.isLocked() && bonus.isAvailable()) {
                        LocaleProfile entryForLanguage;
                        // In practice mode, non-timed packs use the entry for the default language
                        // and grade, and their variant cell stays empty; otherwise they use the
                        // entry for the pack's own language and region.
                        if (languagePack.isPracticeMode()) {
                            entryForLanguage = languagePack.getEntryForLanguage(Settings.defaultLanguage, Settings.defaultGrade);
                        } else {
                            entryForLanguage = languagePack.getEntryForLanguage(languagePack.getLanguage(), LanguageIds.fromRegion(languagePack.getRegion()));
                        }
                        // Whole-pack rows use the pack id as both range ends and carry no profile,
                        // so isSelected falls back to the pack's availability.
                        CleanItem cleanItem = new CleanItem(languagePack, languagePack.getId(), languagePack.getId(), null);
                        // The size cell shows the pack's display number instead of a profile's
                        // spare value.
                        index = addItemRow(languagePack, entryForLanguage, index, languagePack.getDisplayNum(), rows, decimalFormat, !languagePack.isPracticeMode(), useLanguageTag, cleanItem);
                    }
                } else {
                    continue;
                }
            }
        }
        return index;
    }

    /** Pack, id range and, for timed packs, the locale profile that a row removes. */
    private class CleanItem {
        LanguagePack node;
        /**
         * Start and end values handed to updateRecord when the row is removed.
         */
        int startSize;
        int endSize;
        LocaleProfile cleanTarget;

        CleanItem(LanguagePack languagePack, int startSize, int endSize, LocaleProfile entry) {
            this.node = languagePack;
            this.startSize = startSize;
            this.endSize = endSize;
            this.cleanTarget = entry;
        }

        /**
         * A row acts only while its target is still selectable: the profile's flagged value for
         * timed rows, the pack's availability otherwise.
         */
        boolean isSelected() {
            LocaleProfile entry = this.cleanTarget;
            return entry != null ? entry.flagged : this.node.isAvailable();
        }
    }

    /** Button for each item. */
    private class CleanItemAction implements RowCallback {
        @Override
        public void onRow(RowData rowData, int rowIndex, int columnIndex, Object value) {
            // value is the CleanItem set in the remove cell by addItemRow.
            CleanItem cleanItem = (CleanItem) value;
            if (cleanItem.isSelected()) {
                // Removal goes through the app's updateRecord with the profile, the pack title and
                // the stored range, not through a Database passed in as confirmClean does.
                ScreenHolder.instance.getApp().updateRecord(CacheCleanScreen.this.settings.profile,

                        cleanItem.node.getTitle(), null, cleanItem.startSize, cleanItem.endSize);
                // The row stays in the table; only its size cell is reset to 0.00 MB with a zero
                // data value before the layout refreshes.
                rowData.onEventData(StringIds.columnSize, "0.00 MB", 0.0d);
                ScreenHolder.instance.refreshLayout();
            }
        }
    }

    /** Creates the page and reports whether it has rows to show. */
    private static class CacheCleanFactory implements SettingsFilter {
        @Override
        public Component apply(Component component) {
            // Each apply replaces the static instance, so isActive rebuilds the most recent page.
            instance = new CacheCleanScreen(component);
            return instance;
        }

        @Override
        public boolean isActive() {
            // The page counts as active only when rebuildList found at least one removable entry.
            return instance.rebuildList();
        }
    }
}
