/*
 * Shows a list of things that can be narrowed by vendor and by purpose. setItems fills the list;
 * in mode 2 with more than 20 items it first shows vendor groups. Clicking a group row turns its
 * label into a filter and switches to the matching things, while the top-bar toggles switch
 * between vendor and purpose groupings. vendorFilter, purposeFilter and reversed are the shared
 * state read by applyFilters, populateList, updateTitle and goBack2. Calls have an order: setHost
 * before buildLayout2, buildLayout2 before refresh, and refresh before anything that rebuilds the
 * title.
 */
package app.thinglist;

import app.advert.ColorName;
import app.export.ExportSession;
import app.hangman.ui.CheckListener;
import app.hangman.ui.CheckableControl;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.Component;
import app.hangman.ui.ToggleButton;
import app.hangman.ui.SelectionGroup;
import app.lang.LanguageManager;
import app.puzzle.ui.GridCell;
import app.puzzle.ui.ListEntry;
import app.puzzle.ui.ListMode;
import app.puzzle.ui.Navigator;
import app.puzzle.ui.ListState;
import app.puzzle.ui.PreferencesBase;
import app.puzzle.ui.ColumnsMode;
import app.puzzle.ui.ThingEntry;
import app.puzzle.ui.WordEntry;
import app.puzzle.ui.WordListPanel;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;
import app.settings.Settings;
import app.text.Labels;
import app.ui.ButtonRow;
import app.ui.LinearLayoutPanel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Screen to browse collect items
 */
public class ThingListScreen extends GameScreen implements CheckListener, ThingHost {

    private Navigator config;

    /**
     * Vendor label the things are narrowed to; null means any vendor.
     */
    private String vendorFilter;

    /**
     * Purpose label the things are narrowed to; null means any purpose.
     */
    private String purposeFilter;

    private ToggleButton vendorFilterButton;

    private ToggleButton purposeFilterButton;

    private SelectionGroup filterGroup;

    /**
     * Full unfiltered list; each element is cast to ThingEntry when filtering or grouping.
     */
    private ArrayList items;

    /**
     * Mode from the last refresh: 2 shows the filter bar and header, and 1 gives one-string rows
     * in setItems.
     */
    private int mode;

    private ListState state;

    private ColoredPanel header;

    private ButtonRow topBar;

    private FilterHandler listView;

    private ExportSession session;

    private LinearLayoutPanel layout2;

    private SolverSession host;

    /**
     * When both filters are set, true means purpose was picked last, so goBack2 drops purpose
     * before vendor; false means vendor goes first.
     */
    private boolean reversed;

    private PuzzleContext model;

    /**
     * Constructor
     *
     * @param parent parent screen
     */
    public ThingListScreen(BaseScreen parent, PuzzleContext vendored, Navigator config) {
        super("ThingList", parent);

        this.model = vendored;

        this.config = config;

        items = new ArrayList();

        titleBar.setEnabled(true);

    }

    /**
     * Example: short title "X", purpose "Ads" and vendor "Acme" give "X (Ads Acme)"; only the
     * vendor gives "X (Acme)"; no filter gives the full state text.
     */
    private void updateTitle() {
        StringBuffer buf = new StringBuffer();
        if (vendorFilter == null && purposeFilter == null)
            buf.append(state.toString());
        else
            buf.append(state.getShortTitle());
        if (purposeFilter != null)
            buf.append(" (" + purposeFilter + (vendorFilter != null ? " " : ")"));
        if (vendorFilter != null)
            buf.append((purposeFilter != null ? "" : " (") + vendorFilter	+ ")");

        setTitle(buf.toString());
    }

    private void initSession() {
        session = ExportSession.create(this);
    }

    /**
     * Turns a click on a group row into a filter. The toggle selected at click time decides
     * whether the label becomes the vendor filter or, otherwise, the purpose filter.
     */
    private class FilterHandler extends WordListPanel {
        FilterHandler(Component parent, PreferencesBase orderBean, SolverSession source) {
            super(parent, orderBean, source, config);
        }

        @Override
        public void onEntryClicked(ListEntry entry) {
            CheckableControl checked = filterGroup.getSelected();

            if (checked == vendorFilterButton) {
                vendorFilter = entry.getLabel();
                reversed = (purposeFilter == null);
            }
            else {
                purposeFilter = entry.getLabel();
                reversed = vendorFilter != null;
            }
            filterGroup.select(null);
            applyFilters();
            updateTitle();
        }
    }

    /**
     * Rebuilds the pair list in items order. A thing is kept only if it matches each filter that
     * is set, since a null filter matches all.
     */
    private void applyFilters() {
        listView.getPairEntries().clear();
        for (int i = 0; i < items.size(); i++) {
            ThingEntry it = (ThingEntry) items.get(i);
            if (vendorFilter == null || vendorFilter.equals(it.getVendor())) {
                if (purposeFilter == null || purposeFilter.equals(it.getPurpose()))
                    listView.getPairEntries().add(it);
            }
        }
        listView.setListMode(ListMode.TWOSTRING);
        listView.relayout();
    }

    /**
     * Builds the screen layout
     */
    public void buildLayout2() {
        header = new ColoredPanel(this);
        header.setBackground(ColorName.SECONDARY);

        topBar = new ButtonRow(this, 4); // top bar for mode 2

        vendorFilterButton = new ToggleButton(topBar,
                Labels.VENDORS);
        purposeFilterButton = new ToggleButton(topBar,
                Labels.PURPOSES);

        ToggleButton[] names = new ToggleButton[] {
                vendorFilterButton, purposeFilterButton };
        topBar = new ButtonRow(this, names);

        topBar.setBackground(ColorName.PRIMARY);
        topBar.setWrapping(true);

        filterGroup = new SelectionGroup(this, names);

        filterGroup.setAllowEmpty(true);
        filterGroup.setListener(this);
        filterGroup.select(null);

        // The panel gets the host as it is at this moment, so a later setHost does not reach it.
        listView = new FilterHandler(this, model, host);

        listView.setPairEntries(new ArrayList());
        listView.setEntries(new ArrayList());

        layout2 = new LinearLayoutPanel(this, true);
        layout2.addChild(topBar, 40, 2);
        layout2.addChild(header, 1, 2);
        layout2.addChild(listView, 100, 1);

        setExtraButton(true);

        setContent(layout2);
        show();
    }

    public void refresh(ListState state, GridCell cell) {
        mode = state.getMode();
        listView.setLayoutMode(mode);
        this.state = state;

        // The filter bar and header are visible only in mode 2.
        topBar.setVisible(mode == 2);
        header.setVisible(mode == 2);
        host.load(
                Settings.getAppSettings().dataSource,
                LanguageManager.currentLangCode(),
                state, cell);
        // updateTitle reads state, so the title is rebuilt only after state is stored.
        updateTitle();
    }

    public final void setHost(SolverSession host) {
        this.host = host;
    }

    /**
     * A word was selected or deselected elsewhere. The entries report their own state, so the
     * screen is drawn again when the list shows that word.
     */
    public void updateWord(String word, boolean selected) {
        // word must be non-null. One matching row is enough to request a frame, and the scan stops
        // there.
        for (int i = 0; i < listView.getPairEntries().size(); i++) {
            if (word.equals(((WordEntry) listView.getPairEntries().get(i)).getWord())) {
                ScreenHolder.instance.finishFrame();
                return;
            }
        }
    }

    public final void setSortOrder(ColumnsMode level) {
        listView.setColumnsMode(level);
    }

    /**
     * Shows the export session for the given values
     */
    public void exportSelection(String combo, String type) {
        // The session is built once and reused; later calls only point it back at this screen
        // before loading the new values.
        if (session == null)
            initSession();
        else
            session.setParent(this);

        session.setValues(combo, type);
        session.reload();

        ScreenHolder.instance.setMainView(session);
    }

    @Override
    public void onCheckChanged(CheckableControl src, boolean newState) {
        // A null source means no toggle is selected, so the things come back. Otherwise the list
        // is grouped by vendor for the vendor toggle and by purpose for any other toggle. newState
        // is not read.
        if (src == null)
            reloadItems();
        else
            populateList(src == vendorFilterButton);
    }

    /**
     * Reloads the list from the items.
     */
    public void reloadItems() {
        listView.setListMode(ListMode.TWOSTRING);
        if (vendorFilter != null || purposeFilter != null) {
            applyFilters();
        }
        else {
            listView.getPairEntries().clear();
            listView.getPairEntries().addAll(items);

            listView.relayout();
        }
    }

    @Override
    protected void goBack2() {
        // Back undoes filters one level at a time and leaves the screen only when no filter is
        // set.
        if (vendorFilter != null || purposeFilter != null) {

            // With both filters set, the more recent one is dropped and the other one still
            // narrows the thing list.
            if (vendorFilter != null && purposeFilter != null) {
                if (reversed)
                    purposeFilter = null;
                else
                    vendorFilter = null;
                applyFilters();
            } else if (vendorFilter != null) {
                // With one filter set, clearing it returns to the group list for that filter, with
                // its toggle selected again.
                vendorFilter = null;
                filterGroup.select(vendorFilterButton);
                populateList(true);
            } else {
                purposeFilter = null;
                filterGroup.select(purposeFilterButton);
                populateList(false);
            }
        }
        else
            super.goBack2();
        // This also runs after super.goBack2, so state must already have been set by refresh.
        updateTitle();
    }

    /**
     * Updates the list sizes on start
     */
    @Override
    public void onStart() {
        super.onStart();
        listView.updateSizes();
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight) {
        super.onSizeChanged(newWidth, newHeight);
    }

    /**
     * Sets the items.
     */
    @Override
    public final void setItems(ArrayList items) {
        this.items = items;
        // New items drop any filters left from the previous set.
        vendorFilter = null;
        purposeFilter = null;
        // Example: in mode 2, 21 items open as vendor groups, while 20 or fewer show every thing
        // directly.
        if (mode == 2 && items.size() > 20) {
            listView.setListMode(ListMode.ONESTRING);

            filterGroup.select(vendorFilterButton);
            populateList(true);
        }
        else {
            listView.setListMode(mode == 1 ? ListMode.ONESTRING
                    : ListMode.TWOSTRING);
            filterGroup.select(null);
            listView.getPairEntries().clear();
            listView.getPairEntries().addAll(items);
        }
        listView.relayout();

        ScreenHolder.instance.finishFrame();
    }

    /**
     * Build list wrt/ filter
     */
    public void populateList(boolean vendors) {
        // Builds one row per distinct vendor or purpose label among the things that pass the
        // current filters, counting members and skipping things without that label. For example,
        // vendors A, B, A give row A with count 2 and row B with count 1.
        listView.setListMode(ListMode.ONESTRING);
        ArrayList it = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            ThingEntry ent = (ThingEntry) items.get(i);
            if (vendorFilter == null || vendorFilter.equals(ent.getVendor())) {
                if (purposeFilter == null || purposeFilter.equals(ent.getPurpose())) {
                    String title = vendors ? ent.getVendor()
                            : ent.getPurpose();
                    if (title == null)
                        continue;

                    ListEntry existing = null;

                    // Finding an existing row is a linear scan, so the cost grows with items times
                    // distinct labels.
                    for (int j = 0; j < it.size(); j++) {
                        ListEntry cand = (ListEntry) it.get(j);
                        if (title.equals(cand.getLabel())) {
                            existing = cand;
                            break;
                        }
                    }

                    if (existing == null) {

                        existing = new ListEntry(title,
                                LanguageManager.getInstance().getCurrentSpec());

                        it.add(existing);
                    }

                    existing.increment(); // increase count
                }
            }
        }
        ListEntry[] ss = (ListEntry[]) it.toArray(new ListEntry[0]);

        // Arrays.sort needs ListEntry to be Comparable; the order is whatever its compareTo
        // defines.
        Arrays.sort(ss);

        // Group rows go into the one-string entries list; the pair list is left as it was.
        listView.getEntries().clear();
        for (int k = 0; k < ss.length; k++) {
            listView.getEntries().add(ss[k]);
        }
        listView.relayout();
    }
}
