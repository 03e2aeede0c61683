/*
 * Sorts the packs of an item catalog into pages and draws each page as a scrollable grid of pack
 * cells. initialize must run first: it sets the screen-size defaults, loads the catalog and builds
 * the pager. rebuildGroups then sorts the packs into the groupedPacks buckets, using the
 * listener's exclusions, the filter mode and either the row/column selection or the category
 * filter. rebuildPages turns each bucket into a PackGroup page. The selection, filter and
 * view-mode fields are shared with the inner PackGroup, which reads them to size, bind and draw
 * its cells. Each public setter reruns both rebuild steps and then refreshes the screen.
 */
package app.review;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.Platform;
import app.advert.StringIds;
import app.book.ItemCatalog;
import app.book.ItemProgress;
import app.book.QuizPack;
import app.settings.Settings;
import app.graphics.Color;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.hangman.ui.PackView;
import app.lang.LanguageManager;
import app.bonus.Bonus;
import app.screen.BaseGameView;
import app.screen.ScreenHolder;
import app.settings.GameSettings;
import app.ui.LinearLayoutPanel;
import app.ui.PageListener;
import app.ui.PagedContainer;
import app.util.Approx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The main pack shop UI. Displays groups of {@link PackView} cells in a
 * paged, scrollable grid. The grid layout (rows, columns, spacing, sizing)
 * adapts to screen size and whether a row or column filter is active.
 * <p>
 * Each group is one page of the {@link PagedContainer}.
 */
public class PackShopView extends Component implements PageListener {

  /**
   * Difficulty labels looked up in bindPackView at the pack's size index plus one, so size indexes
   * from -1 to 2 stay inside these four entries.
   */
  protected static final int[] labelResIds = {
      StringIds.DIFFICULTY_LABEL_1, StringIds.DIFFICULTY_LABEL_2,
      StringIds.DIFFICULTY_LABEL_3, StringIds.DIFFICULTY_LABEL_4
  };

  /** Pack styles — use the shared {@link ColorName} entries directly. */
  private static final Color STYLE_NOT_STARTED = ColorName.plain;
  private static final Color STYLE_FINISHED = ColorName.highlight;
  private static final Color STYLE_STARTED_FINISHED = ColorName.active;
  private static final Color STYLE_MASTERED = ColorName.completed;
  private static final Color STYLE_STARTED = ColorName.dim;

  /** Id of the pack of the current game, highlighted when drawn. */
  private int currentUserId;
  /**
   * Set by applyScreenSizing: 6 dp on small phones and 8 dp on other screens. onSizeChanged
   * derives cellSpacing from it.
   */
  private int baseSpacing;

  /**
   * Gap between cells and around the grid edge. It is assigned only in onSizeChanged, for view
   * modes 2 (full base spacing) and 3 (half of it), so in mode 1 it keeps its default of 0.
   */
  private int cellSpacing;
  /**
   * Minimum row height: 32 dp on small phones, 48 dp elsewhere. computeFitRowHeight never returns
   * less than this.
   */
  private int minCellHeight;
  /**
   * Receives the chosen filter mode in setFilterMode; stored by initialize.
   */
  protected GameSettings viewCallback;

  /**
   * Holds the pager as its only child and receives every touch, draw, position and size call for
   * this view.
   */
  private LinearLayoutPanel gestureHelper;
  private PagedContainer layout;
  /**
   * One PackGroup per page, in the same order as groupedPacks. scrollToSelected and onPageSelected
   * map selections to pages by index in this list.
   */
  private ArrayList groups;
  private ItemCatalog packStore;
  /**
   * A list of Bonus lists, one per group, refilled by rebuildGroups and read by rebuildPages.
   */
  private ArrayList groupedPacks;
  /**
   * Every PackView handed out by the last rebuildPages, so setViewMode can reach them. It is
   * cleared at each rebuild.
   */
  private ArrayList allItems;
  private int groupCount;
  /**
   * -1 means this axis is not used to split the packs. Otherwise it holds the selected page's row
   * index, which together with selectedColumn picks how packs are bucketed.
   */
  private int selectedRow = -1;
  private int selectedColumn = -1;
  /**
   * Indexed by a quiz pack's extra ids. null lets every pack pass.
   */
  private boolean[] categoryFilter = null;
  private Listener listener;
  /**
   * Stay -1 until applyScreenSizing runs. computeCellSize uses the row counts as column counts in
   * mode 2 and the col counts in mode 3, taking the wide value on tablets and the narrow value
   * otherwise.
   */
  private int rowCountWide = -1;
  private int rowCountNarrow = -1;
  private int colCountWide = -1;
  private int colCountNarrow = -1;

  /**
   * View mode set via {@link #setViewMode(int)}: 1 is the plain pack grid,
   * 2 and 3 show language packs split into two groups.
   */
  private int viewMode = 1;

  /**
   * Per-pack {@link PackView}s keyed by pack number, created on demand in
   * {@link PackGroup#setPacks}.
   */
  private HashMap packViewCache = new HashMap();

  /** Filter mode set by {@link #setFilterMode(int)}. */
  private int filterMode;

  /**
   * The filter mode starts at 0, which the switch in rebuildGroups treats as keeping every pack.
   * initialize must be called before any rebuild.
   */
  public PackShopView(Component parent, Listener listener, int viewMode) {
    super(parent);
    this.setBackground(ColorName.BACKGROUND);
    this.listener = listener;
    this.filterMode = 0;
    this.viewMode = viewMode;
  }

  /**
   * Picks a mode-1 bucket from the pack's row index and size index, using the same formula as
   * scrollToSelected. With both axes selected there are three size columns per row, so row 2 and
   * size 1 give bucket 7 of 12. A row-only selection buckets by row index, and a column-only
   * selection buckets by size index.
   */
  private int groupIndexFor(Bonus pack) {
    int groupIndex;
    int row = pack.getRowIndex();
    int col = pack.getSizeIndex();
    if (selectedRow != -1 && selectedColumn != -1) {
      groupIndex = row * 3 + col;
    } else if (selectedColumn != -1) {
      groupIndex = col;
    } else if (selectedRow != -1) {
      groupIndex = row;
    } else {
      groupIndex = 0;
    }
    return groupIndex;
  }

  /**
   * Used for two-group layouts. It recomputes the second group's rows from its pack count and
   * column count and adds the first group's rows. If those rows at minimum height, with their
   * spacing, fit within the view height minus the pager gap and four spacings (or overshoot it by
   * less than 10%), the rows are stretched to share that height. Example: usable 1000, spacing 10,
   * four 48-px rows need 242, so each row becomes 1000/4-10 = 240. While rebuildPages is still
   * adding groups the list holds one group, so the first group gets minCellHeight until a later
   * size change.
   */
  private int computeFitRowHeight() {
    int rowFit = -1;
    if (groups.size() == 2) {
      PackGroup studied = (PackGroup) groups.get(0);
      PackGroup untried = (PackGroup) groups.get(1);
      if (untried.packs.size() >= 0) {
        int packCount = untried.packs.size();
        int maxCols = AppHost.instance.getDisplay().isTablet() ? this.colCountWide : this.colCountNarrow;
        untried.rowCount = Math.min((int) Math.ceil((double) packCount / (double) maxCols), packCount);
      } else {
        untried.rowCount = 0;
      }
      int totalRows = studied.rowCount + untried.rowCount;
      int rowsRequired = (minCellHeight * totalRows) + ((totalRows + 1) * cellSpacing);
      int availHeight = height - layout.getGap();
      int usableForPacks = availHeight - (4 * cellSpacing);
      if (rowsRequired < usableForPacks) {
        rowFit = (usableForPacks / totalRows) - cellSpacing;
      } else if (rowsRequired < 1.1 * usableForPacks) {
        rowFit = (usableForPacks / totalRows) - cellSpacing;
      }
    }
    return (rowFit != -1) ? rowFit : minCellHeight;
  }

  /**
   * In mode 1 a pack counts as completed when its progress is about 1. In the language modes, the
   * pack's grade for the current language and level must reach both the fallback and the threshold
   * of its entry for that language and level.
   */
  private boolean isCompleted(Bonus pack) {
    if (this.viewMode == 1) {
      return Approx.nearlyEqual(pack.getProgress(), 1);
    } else {
      String theLanguageCode = Settings.languageCode;
      int theLanguageLevel = Settings.languageLevel;
      QuizPack quizPack = (QuizPack) pack;
      return (quizPack.getGrade(theLanguageCode, theLanguageLevel) >= quizPack.getEntryForLanguage(theLanguageCode, theLanguageLevel).fallback &&
          quizPack.getGrade(theLanguageCode, theLanguageLevel) >= quizPack.getEntryForLanguage(theLanguageCode, theLanguageLevel).threshold);
    }
  }

  /**
   * Called from initialize and, on Swing, at every resize. Small phones force selectedRow to 0,
   * and other screens reset it to -1. Large phones force selectedColumn to 0, while other screens
   * leave it as it is. The row and column counts read by computeCellSize are also set here.
   */
  private void applyScreenSizing() {
    DeviceInfo deviceInfo = AppHost.instance.getDisplay();
    if (deviceInfo.screenSize != DeviceInfo.ScreenSize.SMALL_PHONE) {
      selectedRow = -1;
    }
    baseSpacing = (deviceInfo.screenSize == DeviceInfo.ScreenSize.SMALL_PHONE) ? deviceInfo.dp(6) : deviceInfo.dp(8);
    minCellHeight = deviceInfo.dp((deviceInfo.screenSize == DeviceInfo.ScreenSize.SMALL_PHONE) ? 32 : 48);
    switch (deviceInfo.screenSize) {
      case SMALL_PHONE:
        rowCountWide = 3;
        rowCountNarrow = 5;
        colCountWide = 2;
        colCountNarrow = 3;
        selectedRow = 0;
        break;
      case LARGE_PHONE:
        rowCountWide = 3;
        rowCountNarrow = 6;
        colCountWide = 2;
        colCountNarrow = 4;
        selectedColumn = 0;
        break;
      case SMALL_TABLET:
        rowCountWide = 4;
        rowCountNarrow = 8;
        colCountWide = 2;
        colCountNarrow = 4;
        break;
      case LARGE_TABLET:
        rowCountWide = 5;
        rowCountNarrow = 8;
        colCountWide = 2;
        colCountNarrow = 3;
        break;
    }
  }

  /**
   * Uses the same index formula as groupIndexFor, so the page shown is the bucket that holds the
   * selected row and column. For example, row 1 and column 2 give page 5. groups must already
   * contain that index.
   */
  private void scrollToSelected() {
    int selectedIndex;
    if ((selectedRow != -1) && (selectedColumn != -1)) {
      selectedIndex = selectedRow * 3 + selectedColumn;
    } else if (selectedColumn != -1) {
      selectedIndex = selectedColumn;
    } else if (selectedRow != -1) {
      selectedIndex = selectedRow;
    } else {
      selectedIndex = 0;
    }
    layout.setCurrent((PackGroup) groups.get(selectedIndex));
  }

  /**
   * Only refills groupedPacks; the pages change once rebuildPages runs. In mode 1 the group count
   * follows the selection: 12 for row and column, 3 for column only, 4 for row only and 1 for
   * none. Packs the listener excludes are always dropped. In modes 2 and 3, unstarted packs whose
   * entry threshold is below 20 are dropped too.
   */
  public void rebuildGroups() {
    if (this.viewMode == 1) {
      if ((selectedRow != -1) && (selectedColumn != -1)) {
        groupCount = 12;
      } else if (selectedColumn != -1) {
        groupCount = 3;
      } else if (selectedRow != -1) {
        groupCount = 4;
      } else {
        groupCount = 1;
      }
    } else {
      groupCount = 2; // packs passing the filter, and the rest
    }
    groupedPacks = new ArrayList();
    for (int i = 0; i < groupCount; ++i) {
      groupedPacks.add(new ArrayList());
    }
    if (packStore.getItems() != null) {
      ArrayList allPacks = packStore.getItems();
      Iterator iterator = allPacks.iterator();
      while (iterator.hasNext()) {
        Bonus tempPack = (Bonus) iterator.next();
        if (this.listener.isExcluded(tempPack)) continue;
        if (this.viewMode == 3 || this.viewMode == 2) {
          if (!tempPack.isStarted() && ((QuizPack) tempPack).getEntryForLanguage(Settings.languageCode, Settings.languageLevel).threshold < 20) {
            continue;
          }
        }
        boolean shouldExclude;
        // Modes: 1 keeps started packs, 2 keeps unstarted ones, 3 keeps packs not completed, 4
        // keeps started but not completed, 5 keeps finished, 6 keeps started but not mastered, 7
        // keeps started and mastered, 8 keeps completed. Any other value keeps everything.
        switch (filterMode) {
          case 1:
            shouldExclude = (tempPack.isStarted()) ? false : true;
            break;
          case 2:
            shouldExclude = (tempPack.isStarted()) ? true : false;
            break;
          case 3:
            shouldExclude = (isCompleted(tempPack)) ? true : false;
            break;
          case 4:
            shouldExclude = (tempPack.isStarted() && !isCompleted(tempPack)) ? false : true;
            break;
          case 5:
            shouldExclude = (tempPack.isFinished()) ? false : true;
            break;
          case 6:
            shouldExclude = (tempPack.isStarted() && !tempPack.isMastered()) ? false : true;
            break;
          case 7:
            shouldExclude = (tempPack.isStarted() && tempPack.isMastered()) ? false : true;
            break;
          case 8:
            shouldExclude = (isCompleted(tempPack)) ? false : true;
            break;
          default:
            shouldExclude = false;
            break;
        }
        // In mode 1 a filtered-out pack is left out of every group. In the other modes it still
        // appears, in the second group.
        if (this.viewMode == 1) {
          if (!shouldExclude) {
            int groupIndex = groupIndexFor(tempPack);
            ((ArrayList) groupedPacks.get(groupIndex)).add(tempPack);
          }
        } else {
          // packs outside the category filter or excluded by the filter mode go to the second group
          boolean categoryMatch = false;
          // A single extra id marked true in the filter is enough for a match. Every id must be
          // smaller than the filter array's length.
          if (categoryFilter != null) {
            QuizPack quiz = (QuizPack) tempPack;
            int[] entries = quiz.getExtraIds();
            for (int i = 0; i < entries.length; ++i) {
              if (categoryFilter[entries[i]]) {
                categoryMatch = true;
              }
            }
          } else {
            categoryMatch = true;  // no filter = everything matches
          }
          if (categoryMatch && !shouldExclude) {
            ((ArrayList) groupedPacks.get(0)).add(tempPack);
          } else {
            ((ArrayList) groupedPacks.get(1)).add(tempPack);
          }
        }
      }
    }
  }

  public int getSelectedColumn() {
    return selectedColumn;
  }

  /**
   * Passes the pack id and the flag to the catalog's unlock call.
   */
  public void setPackFlag(Bonus bonus, boolean b) {
    packStore.unlock(bonus.getId(), b);
  }

  public int getSelectedRow() {
    return selectedRow;
  }

  /**
   * applyScreenSizing runs before the first rebuild so its selection defaults shape the first
   * grouping. In mode 1 the pager is set to 3 columns by 4 rows, which matches the 12 groups used
   * when both axes are selected. The language modes stack two pages in one column.
   */
  public void initialize(GameSettings parameter) {
    this.viewCallback = parameter;
    allItems = new ArrayList();
    applyScreenSizing();
    packStore = ItemCatalog.getCatalog(Settings.getAppSettings().catalogName);
    layout = new PagedContainer(this);
    if (this.viewMode == 1) {
      layout.setColumns(3);
      layout.setRows(4);
    } else {
      layout.setColumns(1);
      layout.setRows(2);
      layout.setStacked(true);
    }
    layout.setListener(this);
    gestureHelper = new LinearLayoutPanel(this, true);
    gestureHelper.addChild(layout, 100, 1);
  }

  /**
   * Asks the catalog whether the pack's id is unlocked.
   */
  public boolean hasPack(Bonus bonus) {
    return packStore.isItemUnlocked(bonus.getId());
  }

  public void refreshLayout() {
    layout.resetOffset();
  }

  /**
   * rebuildGroups must have run first, because this reads groupCount and groupedPacks. The size of
   * the largest bucket goes to every group as maxPackHeight, which computeCellSize uses before the
   * screen counts are set so that all pages share one grid. Views come from packViewCache, so a
   * pack keeps its PackView across rebuilds.
   */
  public void rebuildPages() {
    groups = new ArrayList();
    allItems.clear();
    int maxPackHeight = 0;
    for (int i = 0; i < groupCount; ++i) {
      int packCount = ((ArrayList) groupedPacks.get(i)).size();
      if (packCount > maxPackHeight) {
        maxPackHeight = packCount;
      }
    }
    for (int i = 0; i < groupCount; ++i) {
      PackGroup group = new PackGroup(this);
      groups.add(group);
      ArrayList groupPacks = (ArrayList) groupedPacks.get(i);
      group.setPreferredColumns(i);
      group.setPacks(groupPacks, maxPackHeight);
    }
    layout.setChildren(groups);
    scrollToSelected();
  }

  /**
   * Pushes the mode to views that already exist. It does not rebuild the groups or recompute the
   * spacing, which only change on the next rebuild or resize.
   */
  public void setViewMode(int theMode) {
    this.viewMode = theMode;
    if (allItems != null) {
      for (int i = 0; i < allItems.size(); ++i) {
        PackView packView = (PackView) allItems.get(i);
        packView.setViewMode(theMode);
      }
    }
  }

  public void setFilterMode(int theFilter) {
    // first store the new value in the settings
    // then rebuild the whole groups
    this.filterMode = theFilter;
    viewCallback.setPackViewFilter(theFilter);
    rebuildGroups();
    rebuildPages();
    ScreenHolder.instance.refreshLayout();
  }

  /**
   * The pager shows 3 columns when a column is selected and 1 otherwise. Together with
   * setSelectedRow this keeps the pager shape in step with the group count chosen in
   * rebuildGroups.
   */
  public void setSelectedColumn(int index) {
    selectedColumn = index;
    if (selectedColumn != -1) {
      layout.setColumns(3);
    } else {
      layout.setColumns(1);
    }
    rebuildGroups();
    rebuildPages();
    ScreenHolder.instance.refreshLayout();
  }

  /**
   * When justInTime is false only the buckets are refilled, and the visible pages keep their old
   * packs until rebuildPages runs.
   */
  public void setFilter(boolean[] catFilter, boolean justInTime) {
    this.categoryFilter = catFilter;
    rebuildGroups();
    if (justInTime) {
      rebuildPages();
      ScreenHolder.instance.refreshLayout();
    }
  }

  /**
   * The pager shows 4 rows when a row is selected and 1 otherwise, matching the group counts in
   * rebuildGroups.
   */
  public void setSelectedRow(int index) {
    selectedRow = index;
    if (selectedRow != -1) {
      layout.setRows(4);
    } else {
      layout.setRows(1);
    }
    rebuildGroups();
    rebuildPages();
    ScreenHolder.instance.refreshLayout();
  }

  @Override
  public void onTouch(TouchEvent touchEvent) {
    gestureHelper.onTouch(touchEvent);
  }

  @Override
  public void draw(Renderer renderer) {
    super.draw(renderer);
    gestureHelper.draw(renderer);
  }

  /**
   * Records the card id of the active game, or 0 when there is none. PackGroup.draw compares each
   * pack id against it to highlight the current pack.
   */
  @Override
  public void onStart() {
    ItemProgress theProgress = ((BaseGameView) ScreenHolder.instance.getActiveGameView()).getGame();
    if (theProgress != null) {
      currentUserId = theProgress.getCardId();
    } else {
      currentUserId = 0;
    }
  }

  @Override
  public void setPosition(int left, int top) {
    super.setPosition(left, top);
    gestureHelper.setPosition(left, top);
  }

  /**
   * On Swing the screen sizing is applied again, which can reset selectedRow. Spacing is set
   * before the helper is resized so the groups lay out with the new value. Mode 1 leaves
   * cellSpacing untouched.
   */
  @Override
  public void onSizeChanged(int width, int height) {
    super.onSizeChanged(width, height);
    if (AppHost.instance.getPlatform() == Platform.SWING) {
      applyScreenSizing();
    }
    if (this.viewMode == 2) {
      this.cellSpacing = this.baseSpacing;
    } else if (this.viewMode == 3) {
      this.cellSpacing = this.baseSpacing / 2;
    }
    gestureHelper.onSizeChanged(width, height);
  }

  /**
   * Inverse of scrollToSelected. With both axes active and 3 pager columns, page 7 gives row 2 and
   * column 1. Only an axis that is already active is updated, and the listener is told afterwards.
   */
  @Override
  public void onPageSelected(Component page) {
    int newSelectedIndex = groups.indexOf(page);
    if (selectedRow != -1) {
      selectedRow = (selectedColumn != -1) ? newSelectedIndex / layout.getColumns() : newSelectedIndex;
    } else {
      selectedRow = -1;
    }
    if (selectedColumn != -1) {
      selectedColumn = newSelectedIndex % layout.getColumns();
    } else {
      selectedColumn = -1;
    }
    listener.onSelectionChanged();
  }

  /**
   * Callbacks to the owner. isExcluded drops a pack before any filter is applied.
   */
  public interface Listener {
    void onSelectionChanged();

    void onPackClicked(PackGroup group, int packIndex);

    boolean isExcluded(Bonus pack);
  }

  /**
   * One page of the pager. packs and packViews are parallel lists, with the same index for the
   * same pack. scrollOffset shifts the cells upward within the page.
   */
  public class PackGroup extends Component {

    private ArrayList packs;
    private ArrayList packViews;
    private int columnCount;
    private int rowCount;
    private int cellWidth;
    private int cellHeight;
    private int scrollOffset = 0;
    private int maxScrollOffset;
    private int preferredColumns;
    private int maxPackHeight;

    public PackGroup(Component parent) {
      super(parent);
      packViews = new ArrayList();
    }

    /**
     * Places the views row by row in reading order. Example: with cellWidth 100 and spacing 8,
     * column 2 sits at left + 8 + 216, and rows move up by scrollOffset.
     */
    private void layoutPacks() {
      int counter = 0;
      for (int row = 0; row < rowCount; ++row) {
        for (int col = 0; col < columnCount; ++col) {
          if (counter < packViews.size()) {
            ((PackView) packViews.get(counter)).setPosition(left + cellSpacing + col * (cellWidth + cellSpacing),
                top - scrollOffset + cellSpacing + row * (cellHeight + cellSpacing));
            ++counter;
          }
        }
      }
    }

    /**
     * Started and finished packs get the mastered or started-finished style. Started but
     * unfinished packs get the started style. Unstarted packs get the finished style if finished,
     * and the not-started style otherwise.
     */
    private Color pickStyle(Bonus pack) {
      if (pack.isStarted()) {
        if (pack.isFinished()) {
          return (pack.isMastered()) ? STYLE_MASTERED : STYLE_STARTED_FINISHED;
        } else {
          return STYLE_STARTED;
        }
      } else {
        return (pack.isFinished()) ? STYLE_FINISHED : STYLE_NOT_STARTED;
      }
    }

    /**
     * Rounds half up to a whole percent: 0.456 gives 45.6, which becomes 46%; 0.454 gives 45%.
     */
    private String formatPercent(double fraction) {
      double percentage = fraction * 100;
      int integerPart = (int) percentage;
      String percentString;
      if (percentage - integerPart >= 0.5) {
        percentString = (integerPart + 1) + "%";
      } else {
        percentString = integerPart + "%";
      }
      return percentString;
    }

    /**
     * A page with zero width or height, or with no packs, gets a 0-by-0 grid. In mode 1 the column
     * count starts near sqrt(n) times width/height. For 12 packs on 600x400 with zero spacing:
     * 3.46 x 1.5 rounds to 5 columns, which needs ceil(12/5) = 3 rows, then ceil(12/3) = 4
     * columns, giving 150x133 cells. When 1.4 times the cell width is still below the height, one
     * row is added and both counts and sizes are recomputed.
     */
    private void computeCellSize() {
      if (!(width == 0) && !(height == 0) && !(packs == null) && !(packs.size() == 0)) {
        // First decide the number of columns and rows
        // then calculate the width and height of the cells
        int avgPackHeight = maxPackHeight;
        if (rowCountWide != -1) {
          boolean wideScreen = AppHost.instance.getDisplay().isTablet();
          int totalPackCount = packs.size();
          int packPreferredColumns;
          // Mode 2 uses a fixed column count and a cell height of 1.32 times the width. Mode 3
          // takes the row height from computeFitRowHeight so that both stacked groups share the
          // page.
          if (viewMode == 2) {
            packPreferredColumns = wideScreen ? rowCountWide : rowCountNarrow;
            columnCount = packPreferredColumns;
            rowCount = (int) Math.min(Math.ceil((double) totalPackCount / (double) columnCount), totalPackCount);
            cellWidth = (width - cellSpacing * (columnCount + 1)) / columnCount;
            cellHeight = (int) (cellWidth * 1.32);
          } else if (viewMode == 3) {
            packPreferredColumns = wideScreen ? colCountWide : colCountNarrow;
            columnCount = packPreferredColumns;
            cellWidth = (width - cellSpacing * (columnCount + 1)) / columnCount;
            rowCount = (int) Math.min(Math.ceil((double) totalPackCount / (double)columnCount), totalPackCount);
            cellHeight = computeFitRowHeight();
          } else if (viewMode == 1) {
            columnCount = (int) Math.min(Math.round(Math.sqrt((double) totalPackCount) * ((double) width / (double) height)), totalPackCount);
            rowCount = (int) Math.min(Math.ceil((double) totalPackCount / (double) columnCount), totalPackCount);
            columnCount = (int) Math.min(Math.ceil((double) totalPackCount / (double) rowCount), totalPackCount);

            cellWidth = (width - cellSpacing * (columnCount + 1)) / columnCount;
            cellHeight = (height - cellSpacing * (rowCount + 1)) / rowCount;

            if (columnCount > 1) {
              if ((int) (cellWidth * 1.4) < cellHeight) {
                rowCount = rowCount + 1;
                columnCount = (int) Math.min(Math.ceil((double) totalPackCount / (double) rowCount), totalPackCount);
                rowCount = (int) Math.min(Math.ceil((double) totalPackCount / (double) columnCount), totalPackCount);
                cellWidth = (width - cellSpacing * (columnCount + 1)) / columnCount;
                cellHeight = (height - cellSpacing * (rowCount + 1)) / rowCount;
              }
            }
          }
        } else {
          // Before applyScreenSizing has set the counts, the same square-ish fit is used, but on
          // the largest bucket's size so that every page gets the same grid.
          columnCount = (int) Math.min(Math.round(Math.sqrt((double) avgPackHeight) * ((double) width / (double) height)), avgPackHeight);
          rowCount = (int) Math.min(Math.ceil((double) avgPackHeight / (double) columnCount), avgPackHeight);
          columnCount = (int) Math.min(Math.ceil((double) avgPackHeight / (double) rowCount), avgPackHeight);

          cellWidth = (width - cellSpacing * (columnCount + 1)) / columnCount;
          cellHeight = (height - cellSpacing * (rowCount + 1)) / rowCount;

          if (columnCount > 1) {
            if ((int) (cellWidth * 1.4) < cellHeight) {
              rowCount = rowCount + 1;
              columnCount = (int) Math.min(Math.ceil((double) avgPackHeight / (double) rowCount), avgPackHeight);
              rowCount = (int) Math.min(Math.ceil((double) avgPackHeight / (double) columnCount), avgPackHeight);
              cellWidth = (width - cellSpacing * (columnCount + 1)) / columnCount;
              cellHeight = (height - cellSpacing * (rowCount + 1)) / rowCount;
            }
          }
        }
      } else {
        rowCount = 0;
        columnCount = 0;
      }
    }

    /**
     * In modes 2 and 3 the list is sorted in place by its natural order, after the category filter
     * is handed to QuizPack.takenIds. A sorting exception is printed and setup continues.
     */
    public void setPacks(ArrayList packList, int maxPackHeight) {
      this.packs = packList;

      this.maxPackHeight = maxPackHeight;

      if (viewMode == 2 || viewMode == 3) {
        QuizPack.takenIds = categoryFilter;
        try {
          Collections.sort(packList);
        } catch (Exception e) {
          System.out.println("PackShopView.setPacksInView() exception thrown in sorting: " + e.getMessage());
        }
      }

      packViews.clear();
      for (int i = 0; i < packList.size(); ++i) {
        Bonus currentPack = (Bonus) packList.get(i);

        // Look up or create a view for this pack (by pack number).
        PackView packView = (PackView) packViewCache.get(currentPack.getNumber());
        if (packView == null) {
          packView = new PackView(this, currentPack, viewMode);
          packViewCache.put(currentPack.getNumber(), packView);
        }
        packView.setViewMode(viewMode);
        if (viewMode == 2 || viewMode == 3) {
          String lang = Settings.languageCode;
          QuizPack quizPack = (QuizPack) currentPack;
          packView.setLevel(quizPack.getEntryForLanguage(lang, Settings.languageLevel).threshold);
          packView.setGrade(quizPack.getGrade(lang, Settings.languageLevel));
        }
        packViews.add(packView);
        allItems.add(packView);
      }
      // Labels are bound before sizing. The onSizeChanged call then resizes the views and
      // recomputes maxScrollOffset for the new pack count.
      updatePackViews();
      computeCellSize();
      onSizeChanged(this.width, this.height);
    }

    /**
     * Example: 3 rows of 100 px with 8 px spacing give 3*100 + 4*8 = 332.
     */
    @Override
    public int getPreferredHeight() {
      int packRows = rowCount;
      return packRows * cellHeight + (packRows + 1) * cellSpacing;
    }

    /**
     * Taps are ignored until the page has a size. The tap's x, minus the left edge and the leading
     * spacing, is divided by the cell pitch. With cellWidth 100 and spacing 8, a tap at left+220
     * gives (212)/108 = column 1. The y value adds scrollOffset first. The row-major index is used
     * only when it falls inside the pack list. Moves inside the page scroll it.
     */
    @Override
    public void onTouch(TouchEvent touchEvent) {
      if (width == 0 || height == 0 || cellWidth == 0) return;
    
      if (touchEvent.isTap()) {
        int xIndex = (touchEvent.getCurrentX() - left - cellSpacing) / (cellWidth + cellSpacing);
        int yIndex = (touchEvent.getCurrentY() - top + scrollOffset - cellSpacing) / (cellHeight + cellSpacing);
        int callIndex = xIndex + yIndex * columnCount;
        if (callIndex >= 0 && callIndex < packs.size()) {
          listener.onPackClicked(this, callIndex);
        }
      } else if (contains(touchEvent) && touchEvent.isMove()) {
        int touchDiff = touchEvent.getDy();
        if (touchDiff != 0) {
          // Dragging down lowers the offset; it is clamped at maxScrollOffset, then at 0.
          scrollOffset -= touchDiff;
          if (scrollOffset > maxScrollOffset) {
            scrollOffset = maxScrollOffset;
          }
          if (scrollOffset < 0) { scrollOffset = 0; }
          layoutPacks();
        }
      }
    }

    /**
     * Only views that overlap the shop view's vertical range are updated and drawn. Every frame
     * resets the background for the current game's pack and the style. A partial pack also gets
     * its progress, and in mode 1 its last label is replaced by the percent, after which the view
     * is laid out again.
     */
    @Override
    public void draw(Renderer renderer) {
      // visible range is taken from the enclosing shop view
      int visibleTop = PackShopView.this.top;
      int visibleBottom = PackShopView.this.top + PackShopView.this.height;
      for (int idx = 0; idx < packViews.size() && idx < packs.size(); ++idx) {
        PackView view = (PackView) packViews.get(idx);
        if (!(view.top > visibleBottom || (view.top + view.height) < visibleTop)) {
          Bonus pack = (Bonus) packs.get(idx);
          view.setBackgroundColor((pack.getId() == currentUserId) ? ColorName.currentUser : ColorName.NORMAL);
          if (pack.isPartial()) {
            view.setAccentColor(ColorName.highlight);
            view.setProgress(pack.getPercent());
            if (viewMode == 1) {
              view.getLabels().set((view.getLabels().size()) - 1, formatPercent(pack.getPercent()));
              view.onSizeChanged(view.getWidth(), view.getHeight());
            }
          }
          view.setStyle(pickStyle(pack));
          view.draw(renderer);
        }
      }
    }

    @Override
    public void setPosition(int left, int top) {
      super.setPosition(left, top);
      layoutPacks();
    }

    /**
     * maxScrollOffset is the content height minus the page height. It is negative when everything
     * fits, and the touch clamping then keeps the offset at 0.
     */
    @Override
    public void onSizeChanged(int width, int height) {
      super.onSizeChanged(width, height);
      computeCellSize();
      for (int idx = 0; idx < packViews.size() && idx < packs.size(); ++idx) {
        PackView view =
            (PackView) packViews.get(idx);
        view.onSizeChanged(cellWidth, cellHeight);
      }
      int packRows = rowCount;
      maxScrollOffset = packRows * cellHeight + (packRows + 1) * cellSpacing - height;
    }
    
    public ArrayList getPacks() {
    	return packs;
    }

    public void updatePackViews() {
      if (packs == null) return;
      if (packViews == null) return;
      for (int idx = 0; idx < packs.size() && idx < packViews.size(); ++idx) {
        bindPackView(idx);
      }
    }

    /**
     * Builds parallel lists of label texts and label kind ids for one view. In the language modes
     * the full alias is listed first and its two halves follow when it can be split, so each split
     * adds two texts and two ids. In mode 1 the ids are 0 for the pack label, 2 title, 3
     * difficulty, 1 counts, 4 subtitle and 5 percent.
     */
    public void bindPackView(int packIndex) {
      Bonus pack = (Bonus) packs.get(packIndex);
      PackView view = (PackView) packViews.get(packIndex);
      ArrayList stringList = new ArrayList();
      ArrayList idsList = new ArrayList();
      if (viewMode == 2 || viewMode == 3) {
        QuizPack quizPack = (QuizPack) pack;
        String lang = Settings.languageCode;
        String name = quizPack.getEntryForLanguage(lang, Settings.languageLevel).alias;
        stringList.add(name);
        if ((name).contains(" ")) {
          // split at the space nearest to the middle of the name
          int center = (name.length() - 1) / 2;
          int offset = 0;
          while (offset < name.length() / 2) {
            int index = center - offset;
            if (name.charAt(index) != ' ') {
              index = center + offset + 1;
              if (name.charAt(index) != ' ') {
                offset++;
                continue;
              }
            }
            center = index;
            break;
          }
          stringList.add(name.substring(0, center));
          stringList.add(name.substring(center + 1));
          idsList.add(1);
          idsList.add(1);
        } else {
          // Thai text has no spaces, so the language spec picks a break near the middle. -1 means
          // the name stays on one line.
          if (lang.equals("th")) {
            int bestIndex = LanguageManager.getInstance().findSpec("th").findBreakIndex(name, (name.length() - 1) / 2);
            if (bestIndex != -1) {
              stringList.add(name.substring(0, bestIndex));
              stringList.add(name.substring(bestIndex));
              idsList.add(1);
              idsList.add(1);
            }
          }
        }
        idsList.add(1);
        if (pack.isStarted()) {
          view.setGrade(((QuizPack) pack).getGrade(lang, Settings.languageLevel));
        }
      } else {
        if (pack.isPartial()) {
          stringList.add(AppHost.instance.getString(StringIds.PACK_LABEL) + " " + pack.getNumber());
          idsList.add(1);
          String perc = formatPercent(0);
          stringList.add(perc);
          idsList.add(0);
          view.setProgress(0);
          view.setNumberText(perc);
        } else {
          stringList.add(AppHost.instance.getString(StringIds.PACK_LABEL) + " " + pack.getNumber());
          idsList.add(0);
          if (pack.isStarted()) {
            view.setProgress(pack.getProgress());
          }
          if (selectedRow == -1) {
            stringList.add(pack.getTitle());
            idsList.add(2);
          }
          if (selectedColumn == -1) {
            stringList.add(AppHost.instance.getString(labelResIds[pack.getSizeIndex() + 1]));
            idsList.add(3);
          }
          if (!pack.isStarted()) {
            Bonus prerequisite = pack.getPrerequisite();
            String leadIn;
            if (Settings.getAppSettings().displayMode != 33 && Settings.showTotals) {
              leadIn = "/" + Integer.toString(pack.getGameCount());
            } else {
              leadIn = "";
            }
            if (prerequisite != null && prerequisite.isStarted() && !Approx.nearlyEqual(prerequisite.getProgress(), 1)) {
              stringList.add("0*/" + Integer.toString(pack.getDoneCount()) + leadIn);
            } else {
              stringList.add(Integer.toString(pack.getDoneCount()) + leadIn);
            }
            idsList.add(1);
          }
          String note = pack.getSubtitle();
          if (note != null && note.length() > 0) {
            stringList.add(note);
            idsList.add(4);
          }
          // A partial pack below 100 shows its own percent. Otherwise a started pack shows its
          // progress as a percent.
          if (pack.isPartial() && !Approx.nearlyEqual(pack.getPercent(), 100)) {
            stringList.add(formatPercent(pack.getPercent()));
            idsList.add(5);
          } else if (pack.isStarted()) {
            stringList.add(formatPercent(pack.getProgress()));
            idsList.add(5);
          }
          view.setNumberText(Integer.toString(pack.getNumber()));
        }
      }
      view.setLabels(stringList, idsList);
      view.onSizeChanged(view.getWidth(), view.getHeight());
    }

    public void setPreferredColumns(int columns) {
      preferredColumns = columns;
    }

    /**
     * Progress is reset to 0 before rebinding, so afterwards only started or partial packs carry a
     * progress value.
     */
    public void refreshPackAt(int index) {
      PackView view = (PackView) packViews.get(index);
      view.setStyle(pickStyle((Bonus) packs.get(index)));
      view.setProgress(0);
      bindPackView(index);
    }
  }
}
