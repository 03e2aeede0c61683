/*
 * Shows the player's saved results as two switchable panels under a tab bar: a per-level table of
 * times with dates, and a statistics view with each table's best time and play count. The
 * constructor measures layout sizes first, then adds the tab row, builds the list panel (level
 * selector buttons plus a scrolling answer list) and finally the hidden info panel. Both lists
 * share the headerStyle paint and read the same HighScoreTable. Tab buttons toggle panel
 * visibility, while level buttons only update selectedIndex, which the answer list reads each time
 * it draws a row.
 */
package app.review;

import java.util.ArrayList;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.book.DatedScore;
import app.book.HighScoreTable;
import app.book.ScoreTable;
import app.book.TimeFormatter;
import app.book.Tracker;
import app.core.Debug;
import app.effect.TextFit;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.hangman.ui.CheckableControl;
import app.hangman.ui.CheckListener;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.Component;
import app.hangman.ui.SelectionGroup;
import app.hangman.ui.TextLabel;
import app.hangman.ui.TextLabel2;
import app.hangman.ui.ToggleButton;
import app.screen.ScreenHolder;
import app.ui.ButtonRow;
import app.ui.LinearLayoutPanel;
import ui.scroll.ListScrollView;

public class ResultsScreen extends LinearLayoutPanel
  implements CheckListener
{
  /**
   * Scrolling list of the slots of the selected level table; its row count is taken once, from
   * table 0's slot array length, and the same count is used whatever level is selected later.
   */
  private class AnswerList extends ListScrollView {
    public AnswerList(Component parent) {
      super(parent);
      rowCount = results.getTable(0)
        .getSlots().length;
    }

    @Override
    protected int getItemCount() {
      return rowCount;
    }
    int rowCount;
    /**
     * Right edge for the row number; headerStyle is right-aligned, so numbers of different widths
     * line up at this x.
     */
    int indexWidth;

    @Override
    protected void drawItem(Renderer g, int index, int y) {

      // Draw index 
      DatedScore score = results
        .getTable(selectedIndex)
        .getSlot(index);
      // Row numbers are one-based: index 0 draws "1.".
      g.drawText(Integer
        .toString(index + 1) + ".", indexWidth, y + itemSize / 2, headerStyle);

      // Draw time and date
      if (score != null) {
        // Slots without a score keep their number but stay otherwise blank. The time is
        // right-aligned at 60% of the width plus the inset and the date at the far edge minus the
        // inset, the same x positions the ScoreRow headers use.
        String text = TimeFormatter.formatDuration(score.score, false);
         g.drawText(text, (int)(width * 0.6) + inset, y + itemSize / 2, headerStyle);
        g.drawText(score.date.toString(), width - inset, y + itemSize / 2, valueStyle);
      }
    }

    @Override
    public int getItemSize() {
      // Row height follows the width of the whole screen on narrow layouts
      if (ResultsScreen.this.width == 0 || ResultsScreen.this.width > 200)
        return rowHeight;
      // At 200 px or narrower, rows are an eighth of the screen width passed through the display
      // scale, e.g. a 160 px wide screen gives scale(20); a width of 0 also falls back to
      // rowHeight.
      return AppHost.instance.getDisplay().scale(ResultsScreen.this.width / 8);
    }

    @Override
    public void onSizeChanged(int width, int height) {
      super.onSizeChanged(width, height);
      // Fonts follow the row height: a 30 px row gives a header font of 24 and a value font of 18.
      // headerStyle is shared with ScoreList, which also resizes it, so whichever list resizes
      // last sets its size.
      headerStyle.setFontSize((int)(getItemSize() * 0.8));
      valueStyle.setFontSize((int)(headerStyle.getFontSize() * 0.75));
      // Measuring "20. " reserves room for two-digit row numbers.
      indexWidth = headerStyle
        .getTextWidth("20. ");
    }

  }

  /**
   * Column header strip over a colored panel, with string resource ids for the left, middle and
   * right columns; a negative left id leaves the left column empty.
   */
  private class ScoreRow extends ColoredPanel {
    int leftTextId;
    int midTextId;
    int rightTextId;
    private Canvas2 labelStyle;

    @Override
    public void draw(Renderer g) {

      super.draw(g);
      // The left label is left-aligned at the inset; the other two are right-aligned at the x
      // positions the list rows use, so each header sits over its values.
      labelStyle.setHorizontalAlign(Placement.LEFT);

      if (leftTextId >= 0)
        g.drawText(AppHost
          .instance
          .getString(leftTextId), inset, top + height / 2, labelStyle);
      labelStyle.setHorizontalAlign(Placement.RIGHT);
      g.drawText(AppHost
        .instance
        .getString(midTextId), (int)(width * 0.6) + inset, top + height / 2, labelStyle);
      g.drawText(AppHost
        .instance
        .getString(rightTextId), width - inset, top + height / 2, labelStyle);
    }

    ScoreRow(Component parent, Color color, int text1, int text2, int text3) {
      super(parent, color);

      leftTextId = text1;
      midTextId = text2;
      rightTextId = text3;
      labelStyle = AppHost
        .instance
        .createPaint();
      labelStyle.setVerticalAlign(Placement.CENTER);
    }

    @Override
    public void onSizeChanged(int width, int height) {

      super.onSizeChanged(width, height);
      // Each label is fitted into a third of the width minus two insets and three quarters of the
      // height, and the smallest of the three sizes is used so all columns share one font. The
      // left column is always measured with the level header text, whatever left id this row has.
      int h3 = 3 * height / 4;
      String text = AppHost.instance.getString(StringIds.LEVEL_HEADER);
      int t = TextFit
        .fitFontSize(text, width / 3 - inset * 2, h3, labelStyle);
      int t2 = TextFit.fitFontSize(AppHost
        .instance
        .getString(midTextId), width / 3 - inset * 2, h3, labelStyle);
      int t3 = TextFit.fitFontSize(AppHost
        .instance
        .getString(rightTextId), width / 3 - inset * 2, h3, labelStyle);
      int min = Math.min(t, t2);
      min = Math.min(min, t3);
      labelStyle.setFontSize(min);
    }

  }

  /**
   * Statistics list with one row per level table showing its index, best time and insert count.
   */
  private class ScoreList extends ListScrollView {

    @Override
    protected int getItemCount() {
      // Always ten rows; drawItem fetches the table for each row index directly from results.
      return 10;
    }
    int indexWidth;

    public ScoreList(Component parent) {
      super(parent);

    }

    @Override
    protected void drawItem(Renderer g, int index, int y) {

      ScoreTable scores = results.getTable(index);
      g.drawText(Integer.toString(index) + ".", indexWidth, y + itemSize / 2, headerStyle);

      // A best time of 0 or less leaves the row with only its index.
      int time = (scores.getBest());
      if (time > 0) {
        g.drawText(TimeFormatter.formatDuration(time, false), (int)(width * 0.6) + inset, y + itemSize / 2, headerStyle);
        g.drawText(Integer.toString(scores.getInsertCount()), width - inset, y + itemSize / 2, headerStyle);
      }
    }

    @Override
    public int getItemSize() {
      if (ResultsScreen.this.width == 0 || ResultsScreen.this.width > 200)
        return rowHeight;
      return AppHost.instance.getDisplay().scale(ResultsScreen.this.width / 8);
    }

    @Override
    public void onSizeChanged(int width, int height) {
      super.onSizeChanged(width, height);

      // Only the header font is set here; valueStyle is sized by AnswerList.
      headerStyle.setFontSize((int)(getItemSize() * 0.8));
      indexWidth = headerStyle
        .getTextWidth("20. ");
    }
  }
  /**
   * High score singleton read by both lists and for the total play count.
   */
  private HighScoreTable results;

  private LinearLayoutPanel infoPanel;
  private LinearLayoutPanel listPanel;
  private SelectionGroup tabGroup;
  /**
   * Level table shown by AnswerList; set from the constructor argument, the level buttons and
   * setSelectedIndex.
   */
  private int selectedIndex;
  private ToggleButton[] itemTabs;
  private int itemCount;
  private Canvas2 headerStyle;
  /**
   * Divider rows of each panel, kept so their heights can be reset from rowGap on resize.
   */
  private ArrayList listRows = new ArrayList();
  private ArrayList infoRows = new ArrayList();
  private Color background;
  private TextLabel2 statusLabel;
  private TextLabel pendingView;
  private Canvas2 valueStyle;
  private int rowHeight;
  private ButtonRow listBar;
  private ButtonRow buttonRow;
  private ToggleButton[ ] tabs;
  private ButtonRow listBarExtra;
  private int leftWidth;
  private int tabWidth;
  private int gap;
  private LinearLayoutPanel spacerPanel;
  private int rowGap;

  private int inset;

  /**
   * subjectId picks the level shown first; negative values fall back to level 0.
   */
  public ResultsScreen(Component parent, int subjectId) {
    super(parent, true);

    results = HighScoreTable.getInstance();

    headerStyle = AppHost
      .instance
      .createPaint();
    headerStyle.setHorizontalAlign(Placement.RIGHT);
    headerStyle.setVerticalAlign(Placement.CENTER);
    valueStyle = AppHost
      .instance
      .createPaint();
    valueStyle.setHorizontalAlign(Placement.RIGHT);
    valueStyle.setVerticalAlign(Placement.CENTER);
    // Must run before the tab row and panels are built, since tabWidth, gap and rowGap are read
    // while adding children.
    computeLayout();
    background = AppHost
      .instance
      .createRect(255,227,219,191);
    Tracker.getTracker();
    tabs = new ToggleButton[]{
      new ToggleButton(this, StringIds.SCORES_TAB),
      new ToggleButton(this, StringIds.STATS_TAB)
    };
    tabs[0].setCheckable( true);
      tabs[1].setCheckable( true);
    
    buttonRow = new ButtonRow(this, tabs);
    buttonRow.setBackgroundColor( ColorName.TAB_BAR);
    addChild(buttonRow, tabWidth, 2);
    // The first tab starts selected, matching the list panel being visible and the info panel
    // being built hidden.
    new SelectionGroup(this, tabs)
      .select(tabs[0]);
    // The list panel must be built first: addListRow sorts dividers into listRows or infoRows by
    // comparing its host with the panel fields, which are assigned as each panel is created.
    buildListPanel(results, subjectId);
    buildInfoPanel();
  }

  /**
   * Adds a dark divider rowGap tall and records it under its host; a host that is neither panel
   * gets the divider but it is not recorded.
   */
  private void addListRow(LinearLayoutPanel host) {
    ColoredPanel row = new ColoredPanel(host, ColorName.DARK);
    host.addChild(row, rowGap, 2);

    if (host == listPanel)
      listRows.add(row);
    else if (host == infoPanel)
      infoRows.add(row);
  }

  /**
   * The level selector uses up to two button rows: the first five levels go in listBar and the
   * rest in listBarExtra. With 7 tables, buttons 0 to 4 fill the first row and 5 and 6 the second;
   * with 3 tables there is a single row of three.
   */
  private void buildListPanel(HighScoreTable scores, int subjectId) {
    listPanel = new LinearLayoutPanel(this, true);

    addChild(listPanel, 100, 1);
    addListRow(listPanel);
    selectedIndex = subjectId < 0 ? 0 : subjectId;

    itemCount = scores.getTables().length;
    int visibleCount = itemCount > 5 ? 5 : itemCount;
    itemTabs = new ToggleButton[itemCount];
    ToggleButton[ ] part0 = new ToggleButton[visibleCount];
    for (int i = 0; i < visibleCount; i++) {
      // Button labels are zero-based level indices.
      itemTabs[i] = new ToggleButton(listPanel, Integer.toString(i));
      part0[i] = itemTabs[i];
    }

    TextLabel2 label = new TextLabel2(listPanel, StringIds.LEVEL_HEADER);
    label.setBackgroundImage("base/grey_marble.png");
    listPanel.addChild(label, 25, 2);
    
    listBar = new ButtonRow(listPanel, part0);
    listBar.setBackgroundImage("base/grey_marble.png");
    listPanel.addChild(listBar, gap, 2);
    
    int outOfView = itemCount - 5;
    if (outOfView > 0) {
      ToggleButton[ ] part1 = new ToggleButton[outOfView];
      for (int i = visibleCount; i < visibleCount + outOfView; i++) {
        itemTabs[i] = new ToggleButton(listPanel, Integer.toString(i));
        part1[i - visibleCount] = itemTabs[i];
      }
      listBarExtra = new ButtonRow(listPanel, part1);
      listBarExtra.setBackgroundImage("base/grey_marble.png");
      listPanel.addChild(listBarExtra, gap, 2);
    }  
    for (int i = 0; i < itemCount; i++) {
      itemTabs[i].setSizeRatio(0.85f);
      itemTabs[i].setCheckable(true);

    }

    addListRow(listPanel);
    tabGroup = new SelectionGroup(this, itemTabs);
    // selectedIndex has to be below the table count, or indexing itemTabs throws.
    tabGroup.select(itemTabs[selectedIndex]);

    // -1 leaves the left header column blank above the row numbers.
    ScoreRow row = new ScoreRow(listPanel, background, -1, StringIds.TIME_HEADER, StringIds.DATE_HEADER);
    listPanel.addChild(row, 30, 2);
    addListRow(listPanel);
    AnswerList list = new AnswerList(listPanel);
    listPanel.addChild(list, 100, 1);
  }

  /**
   * Starts hidden; statusLabel gets its text in onSizeChanged.
   */
  private void buildInfoPanel() {
    infoPanel = new LinearLayoutPanel(this, true);
    addChild(infoPanel, 100, 1);
    infoPanel.setVisible(false);

    addListRow(infoPanel);

    statusLabel = new TextLabel2(infoPanel);
    statusLabel.setBackgroundImage("base/grey_marble.png");
    infoPanel.addChild(statusLabel, 30, 2);

    addListRow(infoPanel);
    ScoreRow row = new ScoreRow(infoPanel, background, StringIds.LEVEL_HEADER, StringIds.BEST_TIME_HEADER,
        StringIds.PLAYS_HEADER);
    infoPanel.addChild(row, 30, 2);

    addListRow(infoPanel);
    ScoreList scoreList = new ScoreList(infoPanel);
    infoPanel.addChild(scoreList, 100, 1);

  }

  /**
   * Large tablets get taller rows and larger tab, spacer and selector sizes. rowHeight, inset and
   * rowGap are pixel values; leftWidth, tabWidth and gap are passed unchanged as child sizes.
   */
  private void computeLayout() {
    DeviceInfo di = AppHost
      .instance
      .getDisplay();

    inset = di.dpToPx(5);
    rowGap = di.dpToPx(2);
    rowHeight = di.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET ? di.scale(45) : di.scale(30);
    leftWidth = di.screenSize ==  DeviceInfo.ScreenSize.LARGE_TABLET ? 65: 50;
    tabWidth = di.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET ? 50: 40;
    gap = di.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET ? 40: 30;
  }

  /**
   * Exactly one panel is visible at a time, and ScreenHolder is asked to refresh for this screen.
   */
  private void showListPanel() {
    listPanel.setVisible(true);
    infoPanel.setVisible(false);
    ScreenHolder.instance.refreshIfOwned(this);
  }

  private void showInfoPanel() {
    listPanel.setVisible(false);
    infoPanel.setVisible(true);
    ScreenHolder.instance.refreshIfOwned(this);

  }

  /**
   * The two tab buttons switch panels; any other source is matched against the level buttons and
   * only updates selectedIndex. A source found in neither leaves all state unchanged.
   */
  @Override
  public void onCheckChanged(CheckableControl source, boolean checked) {

    if (source == tabs[0])
      showListPanel();
    else if (source == tabs[1])
      showInfoPanel();
    else {
      for (int i = 0; i < itemCount; i++) {
        if (itemTabs[i] == source)
          selectedIndex = i;
      }
    }

  }

  /** Shows the statistics tab, as a tap on it does. */
  public void showStatistics() {
    new SelectionGroup(this, tabs).onCheckChanged(tabs[1], true);
  }

  /**
   * Negative indices are ignored; the null check covers calls before buildListPanel has created
   * tabGroup.
   */
  public void setSelectedIndex(int index) {
    if (index >= 0) {
      selectedIndex = index;
      if (tabGroup != null)
        tabGroup.select(itemTabs[selectedIndex]);

    }
  }

  @Override
  public void onSizeChanged(int width, int height) {
    
    // Only with Debug.enabled are sizes recomputed and pushed into existing children; otherwise
    // the sizes from construction are kept.
    if (Debug.enabled) {
      computeLayout();
      setChildValueTypeFor(spacerPanel, leftWidth, 2);
      setChildValueTypeFor(buttonRow, tabWidth, 2);
      listPanel.setChildValueTypeFor(listBar, gap, 2);
      listPanel.setChildValueTypeFor(listBarExtra, gap, 2);
      for (Object row : listRows)
        listPanel.setChildValueTypeFor((ColoredPanel)row, rowGap, 2);
      for (Object row : infoRows)
        infoPanel.setChildValueTypeFor((ColoredPanel)row, rowGap, 2);
      
      }

    super.onSizeChanged(width, height);
    // The status label text is set here on every size change, from the current total play count.
    int n = results.getTotalPlays();
    statusLabel
      .setText(AppHost.instance.getString(StringIds.PLAYS_HEADER) + ": " + Integer
        .toString(n));
    if (pendingView != null) {
      Tracker.getTracker();
      throw new NullPointerException();
    }

  }

}
