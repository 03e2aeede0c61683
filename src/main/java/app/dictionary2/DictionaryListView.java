/*
 * Builds a scrolling list of dictionaries grouped under header rows (current selection, user
 * dictionaries, downloadable languages) and lets the user select or download them. resetScroll
 * creates the paints once and rebuilds the rows; drawItem and placeItem render and hit-test them
 * with metrics from updateSizes and onSizeChanged. Selecting a stored dictionary starts a
 * DictionaryLoader that reports back through the DictionaryListener methods. A remote one goes
 * through queueDownload and startDownload, whose fetch callbacks try each site in turn and then
 * load the saved file. activeTask, activeDictionary, progressDialog and downloadPercent link
 * loading, drawing and click blocking.
 */
package app.dictionary2;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.Platform;
import app.advert.StringIds;
import app.advert.UiThreadExecutor;
import app.config.AppSettings;
import app.core.AssetCache;
import app.config.CharTypes;
import app.core.Debug;
import app.settings.Settings;
import app.dictionary.DataInfo;
import app.dictionary.Dictionary;
import app.dictionary.DictionaryEvents;
import app.dictionary.DictionaryListener;
import app.dictionary.DictionaryLoader;
import app.dictionary.DictionaryManager;
import app.dictionary.DictionarySelection;
import app.dictionary.DownloadRequest;
import app.dictionary.LanguageGroup;
import app.dictionary.LanguageTable;
import app.dictionary.StorageKind;
import app.storage.DictionaryResource;
import core.StorageRoot;
import app.download.DownloadListener;
import app.download.DownloadSites;
import app.download.Downloader;
import app.effect.TextFit;
import app.graphics.Canvas2;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.hangman.ui.BorderStyle;
import app.hangman.ui.Component;
import app.hangman.ui.ProgressDialog;
import app.hangman.ui.TextLabel;
import app.lang.Alphabet;
import app.lang.LanguageManager;
import app.puzzle.ui.DictionaryHost;
import app.screen.MainMenu;
import app.screen.MainMenuScreen;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.settings.PreferencesBase;
import app.settings.PrefsManager;
import app.strings.DictionaryStrings;
import app.ui.ButtonRow;
import ui.scroll.VariableScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/*
 * Displays information about stored and remote dictionaries.
 * Handles downloading and parsing of those dictionaries.
 * Establishes the dictionary to be used in the game.
 */
public class DictionaryListView extends VariableScrollView implements DownloadListener, DictionaryListener
{
    /**
     * Base row padding before device scaling; updateSizes turns it into rowPadding, which pads
     * each entry row above and below its itemHeight.
     */
    private final static int MARGIN = 3;

    // Task id of dictionary downloads
    private final static int DICTIONARY_TASK = 1;

    // Status reported for a successful fetch
    private final static int FETCH_OK = 1;

    /**
     * Receives onLoadStarted before each loader starts and onDictionaryChanged after a successful
     * load.
     */
    private DictionaryHost host;

    /**
     * Executor from the host, used to post the report when every download site has failed; other
     * callbacks post through the same getSoundManager call directly.
     */
    private UiThreadExecutor mainThread;
    /**
     * Dictionaries folder; whether it is available decides if a download is queued, and its root
     * path is where downloaded files are written.
     */
    private StorageRoot dictionaryStorage;
    private DictionaryManager dictionaryManager;

    /**
     * Set by createViews so that resetScroll builds the paints and helpers only once, unless Debug
     * is enabled.
     */
    private boolean initialized;
    private TextFit listLayout;
    private Canvas2 headerLabel;
    private Canvas2 nameLabel;
    private Canvas2 sizeLabel;
    private Canvas2 statusLabel;
    private Canvas2 strokeLabel;
    private Canvas2 percentLabel;
    /**
     * Two-button row that placeItem positions per row and onSizeChanged sizes to itemHeight.
     */
    private ButtonRow actionMenu;

    /**
     * Edged label drawn as each entry's Select or Download button and hit-tested in placeItem;
     * onSizeChanged sizes it to the space right of the label column.
     */
    private TextLabel progressBar;

    /**
     * Scaled gap on both sides of the button column.
     */
    private int margin3;
    private int rowPadding;
    /**
     * X offset of the button and progress column: the widest row label plus margin3, recomputed in
     * onSizeChanged.
     */
    private int columnOffset;
    /**
     * Vertical inset that centers the 80%-height button or progress bar in an entry; with
     * itemHeight 30 the bar is 24 high and the inset is (30 - 24) / 2 = 3.
     */
    private int progressOffset;

    /**
     * Loader currently reading a dictionary; while non-null, placeItem ignores clicks and drawItem
     * shows progress for activeDictionary. It is cleared when loading completes or when every
     * download site fails.
     */
    private DictionaryLoader activeTask;
    /**
     * Dictionary being read by activeTask; onLoadComplete announces it as the new selection and
     * then clears it.
     */
    private Dictionary activeDictionary;

    private int rowHeight;
    private int itemHeight;
    /**
     * Loader progress stored by ProgressUpdate when no progress dialog is open; drawItem shows it
     * on the loading row, which is why it is package-visible.
     */
    int downloadPercent;

    /**
     * Adds stored dictionaries that are not yet listed to rows during buildItemList.
     */
    private DictionaryListLoader listLoader;

    /**
     * Manager selection captured at the start of selectDictionary, so it holds the dictionary
     * selected before the latest choice; it is reset before loading, and drawItem hides the Select
     * button for it.
     */
    private Dictionary selectedDictionary;

    /**
     * True while a switch started by selectByName is loading; onLoadComplete uses it to choose the
     * next screen, and both load outcomes clear it.
     */
    private boolean pendingSwitch;

    /**
     * Fullscreen dialog opened by selectByName. The loading, fetch and failure paths relabel or
     * dismiss it and null this field, and ProgressUpdate reads and clears it directly.
     */
    ProgressDialog progressDialog;

    /**
     * Untyped list of Dictionary objects holding both group headers and entries in display order
     * after sorting; the row indices in drawItem, placeItem and getItemSize index into it.
     */
    private ArrayList rows = new ArrayList();


    /**
     * Constructor
     * @param _parent The parent component
     * @param _host The host notified about dictionary loading
     */
    public DictionaryListView(Component _parent, Object _host)
    {
        super(_parent);
        host = (DictionaryHost)_host;
    }

    /**
     * Constructs the list of dictionary items to be displayed. 
     */ 
    private void buildItemList()
    {
        // The manager's current selection, listed under its own header when present.
        Dictionary sysDict = DictionaryManager.getInstance().getSelected(); 
        // On iOS some language codes are left out of the downloadable group below.
        boolean isIos = AppHost.instance.getPlatform() == Platform.IOS;
        AppSettings settings = Settings.getAppSettings();

        // Without a selection the list starts at the user header, so the system header and its
        // entry are absent and drawItem's row-1 layout does not apply.
        if ( sysDict != null )
        {
            // Header rows are bare Dictionary objects carrying only a localized title; the rest of
            // the class recognizes them by a non-null getHeaderTitle.
            Dictionary sysHeader = new Dictionary(settings);
            String combined = AppHost.instance.getString(DictionaryStrings.SYSTEM_DICTIONARY);
            sysHeader.setLocaleCode(combined);
            // Ranks run 0 system header, 1 system entry, 2 user header, 3 user entries, 4
            // available header and 5 available entries.
            sysHeader.setRank(0);
            sysDict.setRank(1);

            // If the manager lists the dictionary, it is built-in
            // Otherwise we get it from the SD card
            if ( dictionaryManager.getDictionaries().contains(sysDict) )
                sysDict.setStorage(StorageKind.BuiltIn);
            else
                sysDict.setStorage(StorageKind.SDCard);

            // Entries get their display label from the language's name resource, and onSizeChanged
            // measures these labels to place the button column.
            setItemLabel(sysDict);
            rows.add(sysHeader);
            rows.add(sysDict);
        }

        Dictionary userDictHeader = new Dictionary(settings);
        userDictHeader.setLocaleCode(AppHost.instance.getString(DictionaryStrings.USER_DICTIONARIES));
        userDictHeader.setRank(2);
        rows.add(userDictHeader);

        // Add the manager's dictionaries which are not on the list yet
        for ( Dictionary user : (ArrayList<Dictionary>) dictionaryManager.getDictionaries() )
        {
            // Lookup is by language code, so a manager dictionary that shares the selected one's
            // code is not listed twice.
            int index = indexOfItem(user.getDataInfo().getLanguageCode());

            // Every manager dictionary receives the current word filter, whether or not it is
            // added below.
            user.getDataInfo().setExtra(settings.wordFilter);

            if ( index == -1)
            {
                user.setRank(3);
                setItemLabel(user);
                rows.add(user);
            }
        }

        // Discover any dictionaries on the SD card which are not already on the list
        listLoader.collect(rows, dictionaryManager); 

        // Now check for dictionaries available for download
        LanguageGroup group = (LanguageGroup) LanguageTable.groups.get(settings.languageCode);

        // Header for the downloadable languages of the current app language's group.
        Dictionary remoteDict = new Dictionary(settings);
        remoteDict.setLocaleCode(AppHost.instance.getString(DictionaryStrings.AVAILABLE_DICTIONARIES));
        remoteDict.setRank(4);
        rows.add(remoteDict);

        AssetCache assets = AssetCache.getInstance();

        // Walks the group's parallel arrays, where languageCodes[i] pairs with
        // frequencyFilters[i].
        for ( int i = 0; i < group.languageCodes.length; i++ )
        {
            String langCode = group.languageCodes[i];
            int freqFilter = group.frequencyFilters[i];

            // An existing non-header row with this code from any group prevents a duplicate remote
            // entry.
            Dictionary existingDict = findRemoteItem(langCode);

            if ( isIos && (langCode.equals("ar") || langCode.equals("lv")) )
                continue;

            // A remote row is added only when AssetCache knows the language; its DataInfo is built
            // here, with the group's frequency filter stored as flags.
            if ( assets.hasLanguage(langCode) && existingDict == null )
            {
                DataInfo info = new DataInfo();
                Alphabet alphabet = LanguageManager.getInstance().findSpec(langCode);

                info.setLanguageCode(langCode);
                info.setScript(alphabet.getScriptWeight());
                info.setFlags(freqFilter);
                info.setExtra(settings.wordFilter);

                Dictionary dict = new Dictionary(settings);
                dict.setDataInfo(info);
                dict.setStorage(StorageKind.Remote);
                dict.setRank(5);
                setItemLabel(dict);

                rows.add(dict);
                System.out.println("addDictionaries: Adding remote dictionary for lang code " + langCode); 
            }
        }

        // Orders rows by Dictionary's natural ordering; headers stay in the same list as entries,
        // which drawItem and getItemSize depend on.
        Collections.sort(rows);
        ScreenHolder.instance.finishFrame();

        System.out.println("DictionaryListView: sdCardReadOnly: " + !dictionaryStorage.isAvailable());
    }

    /**
     * Initializes a dictionary download and queues is to take place
     * @param dict The dictionary to download
     * @param _selectAfter If this is set to true,the dict will be selected for use
     */
    private void queueDownload(Dictionary dict, boolean _selectAfter)
    {
        DataInfo info = dict.getDataInfo();

        // On read-only storage only the progress dialog is closed, and the row keeps its current state.
        if ( !dictionaryStorage.isAvailable() )
        {
            if ( progressDialog != null )
                ScreenHolder.instance.dismissPopup(progressDialog);
            progressDialog = null;
            return;
        }

        // A dialog opened for loading is relabelled for the download; without a dialog, progress
        // shows in the row instead.
        if ( progressDialog != null )
            progressDialog.setTitleId(DictionaryStrings.DOWNLOADING);

        // Marking the row as downloading makes drawItem show its progress bar and placeItem ignore
        // clicks on it until the fetch finishes.
        dict.setDownloading(true);
        dict.setProgress(0);

        // Requests start at site 0, and onFetchComplete raises the site on failure. _selectAfter
        // travels with the request so the finished file is loaded when asked.
        final DownloadRequest request = new DownloadRequest(info.getLanguageCode(), 0, _selectAfter);
        request.setDictionary(dict);

        startDownload(request);
    }

    /**
     * Draws the progress bar
     * @param ctx The renderer to draw with
     * @param yOffset The y-offset of the progress bar
     * @param percent The percent complete of the download
     */
    private void drawProgress(Renderer ctx, int yOffset, int percent)
    {
        // The bar uses the button's width, so progress takes the button's place in the row.
        int totalWidth = progressBar.getWidth();

        // Height and vertical position match the button sized in onSizeChanged: 80% of itemHeight,
        // placed below rowPadding plus the centering inset.
        int totalHeight = (int) (itemHeight * 0.8);
        int progressYOffset = rowPadding + progressOffset;

        ctx.drawRect(left + columnOffset, yOffset + progressYOffset, totalWidth, totalHeight, strokeLabel);

        // The fill is inset one pixel inside the outline; for example, width 200 at 50% fills 200
        // * 50 / 100 - 1 = 99 pixels.
        ctx.drawRect(left + columnOffset + 1, yOffset + progressYOffset + 1,
                totalWidth * percent / 100 - 1, totalHeight - 2,
                percentLabel);
    }

    private void startDownload(DownloadRequest request)
    {
        // The server folder uses the app's language code while the file name uses the requested
        // dictionary's code; for example, base B, app language en and archive name F give
        // B/Dictionaries/en/F, saved as rootPath/F.
        AppSettings settings = Settings.getAppSettings();
        String langCode = settings.languageCode;

        // Get address of server
        String serverBase = DownloadSites.getUrl(request.getSite());

        // Get file name of dictionary   
        String dictFile = Dictionary.archiveFileName(Settings.getAppSettings(), request.getLanguageCode());

        // Form the complete URL
        String url = String.format("%s/Dictionaries/%s/%s", serverBase, langCode, dictFile);
        System.out.println("DictionaryListView: downloading: " + url);

        // Form the destination path where the downloaded file will be stored
        String toPath = dictionaryStorage.getRootPath() + "/" + dictFile;

        // Fetches under DICTIONARY_TASK with this view as listener, so progress and completion
        // arrive in onFetchProgress and onFetchComplete with the request as user data.
        Downloader.instance.forListener(this).fetch(DICTIONARY_TASK, url, toPath, request, false);
    }

    /**
     * Returns the first non-header row of any group with this language code, or null.
     */
    private Dictionary findRemoteItem(String langCode)
    {
        for (int i = 0; i < rows.size(); i++)
        {
            if ( ((Dictionary)rows.get(i)).getHeaderTitle() != null )
                continue;
            
            if ( ((Dictionary)rows.get(i)).getDataInfo().getLanguageCode().equals(langCode) )
                return (Dictionary)rows.get(i);
        }

        return null;
    }
    
    /**
     * Same search as findRemoteItem, but returns the row index, or -1 when no row matches.
     */
    private int indexOfItem(String langCode)
    {
        for (int i = 0; i < rows.size(); i++)
        {
            if ( ((Dictionary)rows.get(i)).getHeaderTitle() != null )
                continue;

            if ( ((Dictionary)rows.get(i)).getDataInfo().getLanguageCode().equals(langCode) )
                return i;
        }

        return -1;
    }

    /**
     * Derives all row metrics from the device class: before scaling, rowHeight/itemHeight are
     * 30/40 on large tablets, 24/32 on small tablets and 21/30 otherwise.
     */
    private void updateSizes()
    {
        DeviceInfo device = AppHost.instance.getDisplay();
        margin3 = device.scale(12);
        rowPadding = device.scaleHeight(MARGIN);

        int h = device.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET ? 30
                : device.screenSize == DeviceInfo.ScreenSize.SMALL_TABLET ? 24 : 21;
        rowHeight = device.scaleHeight(h);

        h = device.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET ? 40
                : device.screenSize == DeviceInfo.ScreenSize.SMALL_TABLET ? 32 : 30;
        itemHeight = device.scaleHeight(h);

        // Fonts are three quarters of rowHeight, so a scaled rowHeight of 21 gives 15 after
        // truncation; sizeLabel, used for the system entry, also counts four paddings.
        listLayout.setSize((int) (rowHeight * 0.75));

        nameLabel.setFontSize((int) (rowHeight * 0.75));
        sizeLabel.setFontSize((int) ((rowHeight + rowPadding * 4) * 0.75));

        statusLabel.setFontSize((int) (rowHeight * 0.75));
    }

    private void createViews()
    {
        // The flag is set first, and the rest builds every paint and helper that the draw and
        // click code uses, so those must not run before resetScroll has called this.
        initialized = true;
        listLayout = new TextFit(20);

        // The posting executor comes from getSoundManager, and callbacks later post UI tasks
        // through it.
        mainThread = AppHost.instance.getSoundManager();

        // Get access to the system dictionary and user dictionaries
        dictionaryManager = DictionaryManager.getInstance();

        dictionaryStorage = new StorageRoot("Dictionaries");

        // The list loader shares this view's Dictionaries root.
        listLoader = new DictionaryListLoader(dictionaryStorage);

        headerLabel = AppHost.instance.createPaint();
        headerLabel.setColor(ColorName.HEADER_BACKGROUND);

        nameLabel = AppHost.instance.createPaint();
        nameLabel.setColor(ColorName.TEXT);
        nameLabel.setFontStyle(FontStyle.BOLD);
        nameLabel.setVerticalAlign(Placement.CENTER);

        sizeLabel = AppHost.instance.createPaint();
        sizeLabel.setColor(ColorName.TEXT);
        sizeLabel.setFontStyle(FontStyle.BOLD);
        sizeLabel.setVerticalAlign(Placement.CENTER);

        statusLabel = AppHost.instance.createPaint();
        statusLabel.setColor(ColorName.SUBTEXT);
        statusLabel.setVerticalAlign(Placement.CENTER);

        // Outline and fill paints used by drawProgress.
        strokeLabel = AppHost.instance.createPaint();
        strokeLabel.setColor(ColorName.TEXT);
        strokeLabel.setPaintStyle(PaintStyle.STROKE);

        percentLabel = AppHost.instance.createPaint();
        percentLabel.setColor(ColorName.PROGRESS);

        actionMenu = new ButtonRow(this, 2);
        
        progressBar = new TextLabel(this);
        progressBar.setStyle(BorderStyle.EDGED);

        // Sizes are applied to the paints just created, so this call must come last.
        updateSizes();
    }

    /**
     * Answers whether the given dictionary can be downloaded onto the device
     * @param dict The dictionary in question
     * @return True if it can be downloaded, false if not
     */
    private boolean isDownloadable(Dictionary dict)
    {
        // A row is downloadable when the word filter does not exclude it and it exists only
        // remotely.
        String filter = Settings.getAppSettings().wordFilter;

        return !dict.matchesFilter(filter) && dict.getStorage() == StorageKind.Remote;
    }

    /**
     * Answers whether the given dictionary is selectable for use on the device
     * @param dict The dictionary in question
     * @return True if it can be selected, false if not
     */
    private boolean isSelectable(Dictionary dict)
    {
        // A row is selectable when the filter does not exclude it, it is stored as built-in or SD
        // card, and it is not the manager's current selection.
        String filter = Settings.getAppSettings().wordFilter;

        if ( dict.matchesFilter(filter) )
        {
            return false;
        }
        else if ( dict.getStorage() != StorageKind.Remote && dict != DictionaryManager.getInstance().getSelected() )
        {
            return true;
        }

        return false;
    }

    /**
     * Answers whether setting choice buttons should be enabled
     * @param dict The dictionary in question
     * @return True if choice buttons should be available, false if not  
     */
    private boolean hasRowAction(Dictionary dict)
    {
        // Non-primary entries always get an action; primary ones only when they are filtered out,
        // downloadable or selectable.
        if ( !(dict.isPrimary()) )
            return true;

        String filter = Settings.getAppSettings().wordFilter;

        if ( dict.matchesFilter(filter) )
            return true;

        if ( isDownloadable(dict) )
            return true;

        if ( isSelectable(dict) )
            return true;

        return false;
    }

    /**
     * The label is the language's name string, passed to setLabel together with the system
     * language's alphabet.
     */
    private void setItemLabel(Dictionary dict)
    {
        DataInfo info = dict.getDataInfo();
        Alphabet alphabet = LanguageManager.getInstance().findSpec(info.getLanguageCode());
        Alphabet systemAlphabet = LanguageManager.getInstance().findSpec(Settings.systemLanguage);
        String label = AppHost.instance.getString(alphabet.getNameResId());
        dict.setLabel(label, systemAlphabet);
    }

    /**
     * Selects a dictionary for use, loading from SD card if necessary
     * @param dict The dictionary in question
     */

    private void selectDictionary(Dictionary dict, boolean doDownload, boolean restartAfter)
    {
        // The previous selection is kept for resetting and for drawItem. The manager is switched
        // before loading starts, so it already reports dict even if the steps below return early.
        selectedDictionary = DictionaryManager.getInstance().getSelected();
        DictionaryManager.getInstance().setSelected(dict);

        // SD card: load the downloaded file, or download it first when no file is recorded and
        // doDownload allows it.
        if ( dict.getStorage() == StorageKind.SDCard )
        {
            if ( selectedDictionary != null )
                selectedDictionary.reset();

            LanguageManager langMgr = LanguageManager.getInstance();
            langMgr.setLangCode(dict.getDataInfo().getLanguageCode());

            File dictFile = dict.getFile();

            if ( dictFile == null )
            {
                if ( doDownload )
                    queueDownload(dict, true);
                return;
            }

            // If the file cannot be opened, nothing is loaded and no listener callback follows.
            DictionaryResource source = Downloader.instance.openFile(dictFile);
            if ( source == null )
                return;

            activeTask = new DictionaryLoader(source, this, langMgr.getCurrentSpec());
        }
        else if ( dict.getStorage() == StorageKind.BuiltIn )
        {
            // Built-in: open the packaged table named by the archive name under the app language.
            String tableName = dict.getArchiveName();
            AppSettings settings = Settings.getAppSettings();
            DictionaryResource source = Downloader.instance.openBuiltIn(settings.languageCode, tableName, 0);

            Dictionary userDict = selectedDictionary;

            if ( userDict != null )
                userDict.reset();

            LanguageManager.getInstance().setLangCode(dict.getDataInfo().getLanguageCode());

            activeTask = new DictionaryLoader(source, this, LanguageManager.getInstance().getCurrentSpec());
        }
        else
        {
            // The user wants to download a dictionary
            if ( doDownload )
                queueDownload(dict, true);

            return;
        }

        // From here a loader exists, so the dialog switches to loading text and the row's load
        // progress starts at 0.
        if ( progressDialog != null )
            progressDialog.setTitleId(DictionaryStrings.LOADING);

        downloadPercent = 0;
        // restartAfter decides whether each ProgressUpdate ends with finishFrame or with
        // dispatchTouchTarget for this view.
        DownloadCallback taskListener = new DownloadCallback(this, restartAfter);
        activeTask.setProgressListener(taskListener);
        host.onLoadStarted();
        activeTask.start();

        // Recorded after start so that onLoadComplete announces this dictionary.
        activeDictionary = dict;
    }

    @Override
    public void onIndexChanged(int index) 
    {
    }

    @Override
    public void onLoadFailed()
    {
        // The failed dictionary is marked not ready, and the manager's first dictionary is loaded
        // without a download or any screen change.
        AssetCache.getInstance().setDictionaryReady(false);
        ScreenHolder.instance.showMessage(DictionaryStrings.LOAD_FAILED);

        // Fall back to the first dictionary of the manager
        selectDictionary((Dictionary) dictionaryManager.getDictionaries().get(0), false, false);
        pendingSwitch = false;
    }

    @Override
    public void onLoadComplete()
    {
        // Clearing the loader lets clicks through again; the stored flag and
        // Settings.dictionaryChanged record that a switch happened.
        activeTask = null;
        PrefsManager.getInstance().getDefaultPrefs().saveBoolean(PreferencesBase.getSettingsPrefix() + "has_switched_dictionary", true);

        Settings.dictionaryChanged = true;

        // Only a load started by selectDictionary sets activeDictionary; otherwise only the flags
        // above change.
        if ( activeDictionary != null )
        {
            AssetCache.getInstance().setDictionaryReady(true);
            DictionarySelection sel = new DictionarySelection(activeDictionary.getDataInfo().getLanguageCode(),
                    activeDictionary.getStorage());
            DictionaryEvents.getInstance().notifySelected(sel);

            // The host is given the manager's selection, which selectDictionary already set to the
            // loaded dictionary.
            Dictionary userDict = DictionaryManager.getInstance().getSelected();
            activeDictionary = null;
            host.onDictionaryChanged(userDict, true);

            // A switch from selectByName re-sets the current main view, or the main menu's parent
            // when the mode's CharTypes are enabled and the menu has one; a switch from the list
            // shows the main menu, and the cast requires the main view to be a MainMenuScreen.
            if ( pendingSwitch )
            {
                if ( CharTypes.isEnabled(Settings.getAppSettings().mode) )
                {
                    MainMenu mainMenu = ScreenHolder.instance.getMainView().getMainMenu();
                    if ( mainMenu != null && mainMenu.getParent() != null )
                        ScreenHolder.instance.setMainView(mainMenu.getParent());
                    else
                        ScreenHolder.instance.setMainView(ScreenHolder.instance.getMainView());
                }
                else
                    ScreenHolder.instance.setMainView(ScreenHolder.instance.getMainView());
            }
            else
            {
                BaseScreen mainMenu = (MainMenuScreen) ScreenHolder.instance.getMainView();
                ScreenHolder.instance.setMainView(mainMenu.getMainMenu());
            }
        }

        // Cleared on every completion so that the next selection from the list navigates normally.
        pendingSwitch = false;
    }

    @Override
    public void onLoadMessage(String _path, String _expected, Object _request)
    {
    }

    @Override
    public void onFetchProgress(int _task, final int _projectedPercent, final Object _request)
    {
        System.out.println("Remote Fetch: Fetch for task " + _task + " "
                + _projectedPercent + " % complete");
        // Progress is stored on the dictionary on the callback's thread, and drawItem reads it for
        // the row bar.
        DownloadRequest request = (DownloadRequest)_request;

        if ( _task == DICTIONARY_TASK )
        {
            final Dictionary dict = request.getDictionary();

            dict.setProgress(_projectedPercent);

            // Dialog and screen updates are posted; with a dialog open the frame is finished,
            // otherwise this view is passed to dispatchTouchTarget.
            AppHost.instance.getSoundManager().post(new Runnable()
            {
                public void run() 
                {
                    if ( progressDialog != null )
                        progressDialog.setProgress(_projectedPercent);

                    if ( progressDialog != null )
                        ScreenHolder.instance.finishFrame();
                    else
                        ScreenHolder.instance.dispatchTouchTarget(DictionaryListView.this);
                }
            });
        }
    }

    @Override
    public void onFetchComplete(int task, String path, int status, Object userData)
    {
        System.out.println("Remote Fetch: Fetch of file " + path + " completed. Status: " + status);
        DownloadRequest request = (DownloadRequest) userData;

        if ( task == DICTIONARY_TASK )
        {
            // On success the row becomes an SD card entry pointing at the saved file; primary
            // dictionaries, and requests made with selectAfter, are loaded at once without another
            // download.
            if ( status == FETCH_OK )
            {
                final String fileName = path;
                final DownloadRequest request2 = (DownloadRequest) userData;

                Runnable action = new Runnable()
                {
                    public void run()
                    {
                        Dictionary dict = request2.getDictionary();
                        dict.setDownloading(false);
                        dict.setStorage(StorageKind.SDCard);
                        dict.setFile(new File(fileName));

                        if ( dict.isPrimary() || request2.isSelectAfter() )
                            selectDictionary(dict, false, request2.isSelectAfter());

                        refresh();
                        ScreenHolder.instance.dispatchTouchTarget(DictionaryListView.this);
                    }
                };

                AppHost.instance.getSoundManager().post(action);
            }
            else
            {
                // On failure the next site is tried, so with three sites a request moves through
                // 0, 1 and 2 and is reported once the index reaches 3.
                int site = request.getSite() + 1;

                if ( site < DownloadSites.getCount() )
                {
                    // The message names the site that just failed, because it is read before
                    // setSite.
                    String message =
                            String.format("Can not fetch dictionary from %s, trying an alternative location",
                                    DownloadSites.getUrl(request.getSite()));
                    System.out.println(message);

                    request.setSite(site);
                    startDownload(request);
                }
                else
                {
                    System.out.println("Can not fetch dictionary from any sites");
                    // Final failure: a posted UI task closes the dialog, reports LOAD_FAILED, and
                    // clears the loader and the row's downloading flag so clicks work again.
                    Runnable uiTask = new Runnable()
                    {
                        public void run()
                        {
                            AssetCache.getInstance().setDictionaryReady(false);
                            // The progress dialog gives way to the report.
                            if ( progressDialog != null )
                                ScreenHolder.instance.dismissPopup(progressDialog);
                            progressDialog = null;
                            String message =
                                    AppHost.instance.getString(DictionaryStrings.LOAD_FAILED);
                            System.out.println(message);
                            ScreenHolder.instance.showMessage(message);
                            activeTask = null;
                            request.getDictionary().setDownloading(false);
                            ScreenHolder.instance.finishFrame();
                        }
                    };
                    mainThread.post(uiTask);
                }
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return rows.size();
    }

    @Override
    public void resetScroll()
    {
        // all components are only created once, since the list data is dynamic now.
        if ( !initialized || Debug.enabled )
            createViews();

        // Rows are rebuilt from scratch on every reset, so newly stored or removed dictionaries
        // appear.
        rows.clear();
        buildItemList();

        // The base reset runs only after the rows exist, and updateRange then follows the new row
        // count and sizes.
        super.resetScroll();
        updateRange();
    }

    @Override
    public void drawItem(Renderer ctx, int row, int yOffset)
    {
        // Three layouts: a header bar with its title; the entry under the system header, drawn in
        // the larger sizeLabel font; and other entries, drawn with a label plus a progress bar or
        // action button.
        Dictionary dict = (Dictionary)rows.get(row);

        // Dictionary group header
        if ( dict.getHeaderTitle() != null )
        {
            ctx.drawRect(left, yOffset, width, rowHeight, headerLabel);

            ctx.drawText(dict.getHeaderTitle(),
                    left + 5,
                    yOffset + rowHeight / 2, nameLabel);
        }
        else if ( row == 1 && AppHost.instance.getString(DictionaryStrings.SYSTEM_DICTIONARY).equals(((Dictionary)rows.get(0)).getHeaderTitle()) )
        {
            // System dictionary
            ctx.drawText(dict.getLabel(),
                    left + 5,
                    yOffset + itemHeight / 2, sizeLabel);
        }
        else
        {
            // Download/selection item
            ctx.drawText(dict.getLabel(),
                    left + 5,
                    yOffset + rowPadding + itemHeight / 2, nameLabel);

            // A progress bar replaces the button while this row is loading through activeTask or
            // downloading; a download's percent comes from the dictionary, a load's percent from
            // downloadPercent.
            if ( (activeTask != null && dict == activeDictionary) || dict.isDownloading() )
            {
                int percent;
                if (dict.isDownloading())
                    percent = dict.getProgress();
                else
                    percent = downloadPercent;
                drawProgress(ctx, yOffset, percent);
            }
            else if ( hasRowAction(dict) )
            {
                // The button reads Download with the size for remote rows and Select otherwise.
                int labelID;

                // Do not show the download button if we're doing something else
                if (activeTask != null && row == 1 && !dict.matchesFilter(Settings.getAppSettings().wordFilter) &&
                        !isDownloadable(dict) && !isSelectable(dict))
                    return;

                if ( isDownloadable(dict) )
                    labelID = StringIds.DOWNLOAD;
                else
                    labelID = StringIds.SELECT;

                // No Select button is drawn for the dictionary that was selected before the last
                // selectDictionary call.
                if ( labelID == StringIds.SELECT && selectedDictionary == dict )
                    return;

                DataInfo info = dict.getDataInfo();

                // Size is in bytes; show as kilobytes
                if ( labelID != StringIds.SELECT )
                {
                    // Integer division truncates, so 2,500,000 bytes shows as 2441K.
                    String label = AppHost.instance.getString(StringIds.DOWNLOAD)
                            + "      "
                            + AppHost.instance.getString(StringIds.SIZE)
                            + ": "
                            + info.getSize() / 1024 + "K";
                    progressBar.setLabel(label);
                }
                else
                    progressBar.setStringId(labelID);

                // Placed at the button column; placeItem positions the same label the same way to
                // hit-test it.
                progressBar.setPosition(left + columnOffset, yOffset + rowPadding + progressOffset);
                progressBar.draw(ctx);
            }
        }
    }

    @Override
    public void placeItem(int row, int x, int y)
    {
        System.out.println("DictionaryListView processClick: Row " + row + "  x: " + x + " y: " + y);
        Dictionary dict = (Dictionary)rows.get(row);

        // Clicks are ignored while a dictionary is read or downloaded
        if ( activeTask == null && !dict.isDownloading() )
        {
            // Only entry rows that have an action respond.
            if ( dict.getHeaderTitle() == null && hasRowAction(dict) )
            {
                // Entries are itemHeight + 2 * rowPadding tall, so this top is 2 * rowPadding
                // within the row.
                int top = getItemSize(row) - itemHeight;

                if ( isSelectable(dict) && isDownloadable(dict) )
                {
                    actionMenu.setPosition(0, top);
                    int button = actionMenu.hitIndex(x, y);

                    if ( button == 0 )
                        selectDictionary(dict, false, false);
                    else if ( button == 1 )
                        queueDownload(dict, false);
                }
                else
                {
                    // Hit-tests the button at its drawn column, and selecting takes precedence
                    // over downloading.
                    progressBar.setPosition(columnOffset, top + progressOffset);

                    if ( progressBar.contains(x, y) )
                    {
                        if ( isSelectable(dict) )
                            selectDictionary(dict, false, false);
                        else if ( isDownloadable(dict) )
                            queueDownload(dict, false);
                    }
                }
            }
            return;
        }

        System.out.println("Ignoring all clicks until dictionary reading/downloading is complete");
    }

    @Override
    public int getItemSize(int row)
    {
        // Headers are rowHeight tall; entries are itemHeight plus padding above and below.
        if ( ((Dictionary)rows.get(row)).getHeaderTitle() != null )
            return rowHeight;

        return itemHeight + rowPadding * 2;
    }

    @Override
    public void onSizeChanged(int w, int h)
    {
        // With Debug enabled, sizes and views are rebuilt on every resize.
        if ( Debug.enabled )
            updateSizes();

        super.onSizeChanged(w, h);

        if ( Debug.enabled )
        {
            createViews();
            refresh();
        }

        // Requires createViews to have run; the loop measures every row label, headers included,
        // in the bold name font.
        actionMenu.onSizeChanged(w, itemHeight);
        int headerWidth = 0;

        for (Dictionary item : (ArrayList<Dictionary>)rows)
        {
            headerWidth = Math.max(headerWidth, nameLabel.getTextWidth(item.getLabel()));
        }

        // For example, a widest label of 120, margin3 of 12 and w of 480 give columnOffset 132 and
        // a button 480 - 132 - 12 = 336 wide.
        columnOffset = headerWidth + margin3;
        int columnWidth = w - columnOffset - margin3;

        // The button and bar height is 80% of itemHeight, centered by progressOffset.
        int progressHeight = (int) (itemHeight * 0.8);
        progressOffset = (itemHeight - progressHeight) / 2;
        progressBar.onSizeChanged(columnWidth, progressHeight);
    }

    /**
     * Matches by language code rather than label and acts on the first match only. It opens a
     * fullscreen progress dialog if none is open, and the load may download first and then change
     * screens through pendingSwitch.
     */
    public void selectByName(String dictionaryName)
    {
        for (Dictionary item : (ArrayList<Dictionary>)rows)
        {
            if ( item.getDataInfo() == null )
                continue;

            if ( item.getDataInfo().getLanguageCode().equals(dictionaryName) )
            {
                if ( progressDialog == null )
                {
                    progressDialog = new ProgressDialog(ScreenHolder.instance.getMainView(), false);
                    ScreenHolder.instance.showFullscreenPopup(progressDialog);
                }

                pendingSwitch = true;
                selectDictionary(item, true, true);

                break;
            }
        }
    }
}
