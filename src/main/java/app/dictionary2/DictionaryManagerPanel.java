/*
 * Builds a three-column table (name, size, delete) of stored non-primary dictionaries for the
 * storage recovery screen. registerFactory adds a factory once; its apply creates the panel and
 * keeps it in a static field, and its isActive then fills the table, hiding the panel when nothing
 * is listed. Delete icons remove SD card files through the shared list loader and set the row's
 * size to zero.
 */
package app.dictionary2;

import app.advert.AppHost;
import app.advert.StringIds;
import app.dictionary.Dictionary;
import app.dictionary.DictionaryManager;
import app.dictionary.StorageKind;
import core.StorageRoot;
import app.graphics.Placement;
import app.hangman.ui.Component;
import app.hangman.ui.StatusBar;
import app.review.RecoverStorageScreen;
import app.settings.SettingsFilter;
import app.strings.DictionaryStrings;
import app.ui.LinearLayoutPanel;
import rowdata.FieldBinding;
import rowdata.RecordLayout;
import rowdata.RecordSource;
import rowdata.RowCallback;
import rowdata.RowData;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class DictionaryManagerPanel extends LinearLayoutPanel
{

    /**
     * Panel last created by the factory; isActive uses it, so apply must run first.
     */
    private static DictionaryManagerPanel instance;
    /**
     * Keeps registerFactory from adding the factory twice.
     */
    private static boolean initialized;

    private StatusBar statusBar;
    private RecordSource dictionaryList;
    private DictionaryListLoader listLoader;
    private StorageRoot dictionaryStorage;

    public DictionaryManagerPanel(Component parent)
    {
        super(parent, true);
        statusBar = new StatusBar(this);
        statusBar.setFramed(true);
        addChild(statusBar, 10, 1);

        dictionaryList = new RecordSource(this);
        dictionaryList.setColumnCount(3);
        addChild(dictionaryList, 90, 1);

        dictionaryStorage = new StorageRoot("Dictionaries");
        listLoader = new DictionaryListLoader(dictionaryStorage);
    }

    /**
     * Returns false and hides the panel when collect finds only primary dictionaries, so the
     * recovery screen can leave it out.
     */
    public boolean populateList()
    {
        statusBar.setTitle(AppHost.instance.getString(DictionaryStrings.MANAGE_TITLE));

        ArrayList fields = new ArrayList();
        RecordSource.addColumn(fields, DictionaryStrings.NAME, Placement.LEFT, null, 0);
        RecordSource.addColumn(fields, StringIds.SIZE, Placement.RIGHT, null, 0);
        RecordSource.addColumn(fields, StringIds.DELETE, Placement.LEFT, null, 0);

        RecordLayout layout = new RecordLayout(fields);

        layout.selectColumns(new int[] { StringIds.SIZE });

        // Delete cells show the trash icon and route clicks to RemoveClickHandler with the row's
        // Dictionary as data.
        FieldBinding removeAction = new FieldBinding("base/trash.png", new RemoveClickHandler());
        layout.setBinding(StringIds.DELETE, removeAction);
        dictionaryList.setLayout(layout);

        ArrayList dictionaries = new ArrayList();
        DictionaryManager manager = DictionaryManager.getInstance();
        listLoader.collect(dictionaries, manager);

        int dictionaryCount = 0;

        // The first pass counts the entries so that the row array can be sized exactly.
        for (Dictionary dict : (ArrayList<Dictionary>)dictionaries)
        {
            if (!dict.isPrimary())
                ++dictionaryCount;
        }

        if (dictionaryCount == 0)
        {
            setVisible(false);
            return false;
        }
        else
            setVisible(true);

        int index = 0;

        RowData data[] = new RowData[dictionaryCount];

        NumberFormat sizeFormat = new DecimalFormat("0.00");

        for (Dictionary dict : (ArrayList<Dictionary>)dictionaries)
        {
            if (!dict.isPrimary())
            {
                RowData row = new RowData(dictionaryList);
                row.onEvent(DictionaryStrings.NAME, dict.getLabel());

                data[index++] = row;

                // Converts bytes to megabytes for display and for sorting; for example, 3,145,728
                // bytes shows as 3.00 MB and sorts as 3.0.
                double dictSize = dict.getDataInfo().getSize();
                dictSize /= (1024 * 1024);

                row.onEventData(StringIds.SIZE,
                        sizeFormat.format(dictSize) + " MB",
                        dictSize);

                row.onEventData(StringIds.DELETE,
                        "",
                        dict);
            }
        }

        dictionaryList.setRows(data);
        // Sorts by column 1, the size column.
        dictionaryList.sortBy(1, false);
        dictionaryList.refresh();

        return true;
    }

    public static void registerFactory()
    {
        if (!initialized)
        {
            RecoverStorageScreen.registerItem(new PanelFactory());
            initialized = true;
        }
    }

    private static class PanelFactory implements SettingsFilter
    {
        @Override
        public Component apply(Component screen)
        {
            instance = new DictionaryManagerPanel(screen);
            return instance;
        }

        @Override
        public boolean isActive()
        {
            return instance.populateList();
        }
    }

    private class RemoveClickHandler implements RowCallback
    {
        @Override
        public void onRow(RowData row, int id, int col, Object data)
        {
            Dictionary dict = (Dictionary) data;
            // Only SD card dictionaries are deleted and other clicks are ignored; the row stays in
            // the table with its size shown as zero.
            if (dict.getStorage() == StorageKind.SDCard)
            {
                listLoader.delete(dict);
                row.onEventData(StringIds.SIZE,
                                "0.00 MB",
                                0.0);
            }
        }
    }
}
