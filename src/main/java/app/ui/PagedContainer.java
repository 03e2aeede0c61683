/*
 * Lays out child components in one of two modes chosen by the stacked flag. In paged mode the
 * children form a row-major grid of pages and only one shows at a time; a drag locks to an axis,
 * selectNeighbor picks the adjacent cell as target, and positionPair moves both pages with the
 * finger. On release the drag either commits the target and notifies the PageListener, or snaps
 * back. In stacked mode layoutChildren places every child below the previous one from
 * scrollOffset, drags scroll, and taps go to the child under them. Columns and rows must be set,
 * and setChildren called, before touch events arrive.
 */
package app.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.Platform;
import app.graphics.Canvas2;
import app.graphics.LineStyle;
import app.graphics.PaintStyle;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.screen.ScreenHolder;

import java.util.ArrayList;

/**
 * Shows a single page at a time from a grid of rows and columns with swipe navigation, or vertically scrolls through all pages (stacked).
 */
public class PagedContainer extends Component {
  /**
   * Page shown at rest; during a drag, the page being dragged away from.
   */
  private Component current;
  /**
   * Neighbour page sliding in during a drag, or null when there is none.
   */
  private Component target;
  private ArrayList children;
  private int rows;
  private int columns;
  /**
   * Row-major index into children: the row is index / columns and the column is index % columns.
   */
  private int currentIndex;
  private int targetIndex;
  /**
   * Axis locked for the current drag; stacked mode forces vertical.
   */
  private boolean horizontal;
  private boolean transitioning;
  /**
   * True when the target lies after current (to the right or below), which selectNeighbor sets
   * when the drag offset is negative.
   */
  private boolean forward;
  private int gap;

  private Canvas2 separatorPaint;
  private int separatorInset;
  private boolean stacked;
  /**
   * Stack scroll distance, kept by onTouch within 0 to contentLength - height.
   */
  private int scrollOffset;
  /**
   * Sum of the children's preferred heights plus one gap between each pair.
   */
  private int contentLength;
  private PageListener listener;

  public PagedContainer(Component zParent) {
    super(zParent);
    initStyle();
  }

  /**
   * Stacks children from top - scrollOffset; e.g. heights 100 and 200, gap 12, scrollOffset 50 put
   * them at top - 50 and top + 62. Scroll resets to 0 once the content fits.
   */
  private void layoutChildren() {
    if (children == null) return;
    int mark;
    if (contentLength <= height) scrollOffset = 0;
    mark = -scrollOffset;
    for (int i = 0; i < children.size(); i++) {
      ((Component)children.get(i)).setPosition(left, top + mark);
      mark += ((Component)children.get(i)).getPreferredHeight() + gap;
    }
  }

  /**
   * A negative offset (drag left or up) targets the next column or row, a positive one the
   * previous. E.g. columns 3, currentIndex 4 (row 1, col 1): a drag left gives 5 and a drag up
   * gives 7, if rows allows it.
   */
  private void selectNeighbor(int offset) {
    int col;
    int row;
    boolean negative;

    targetIndex = -1;
    forward = offset < 0;
    col = currentIndex % columns;
    row = currentIndex / columns;

    negative = offset < 0;
    if (horizontal) {
      if (negative && col < columns - 1) targetIndex = currentIndex + 1; else if (!negative && col > 0) targetIndex = currentIndex - 1;
    } else {
      if (negative && row < rows - 1) targetIndex = currentIndex + columns; else if (!negative && row > 0) targetIndex = currentIndex - columns;
    }

    // No target at a grid edge or past the end of a partly filled last row.
    target = (targetIndex == -1 || targetIndex >= children.size()) ? null : (Component)children.get(targetIndex);
    positionPair(offset);
    // With no target the drag stays unlocked, so the next move re-picks the axis.
    transitioning = target != null;
  }

  /**
   * Current follows the offset and the target sits one page plus gap away. E.g. width 300, gap 40,
   * offset -100, forward: target at left + 240.
   */
  private void positionPair(int offset) {
    if (target == null) {
      current.setPosition(left, top);
      return;
    }

    if (horizontal) {
      current.setPosition(left + offset, top);
      if (forward) target.setPosition(left + width + offset + gap, top); else target.setPosition(left - width + offset - gap, top);
    } else {
      current.setPosition(left, top + offset);
      if (forward) target.setPosition(left, top + height + offset + gap); else target.setPosition(left, top - height + offset - gap);
    }
  }

  /**
   * Reads stacked, so it runs again whenever the mode changes.
   */
  private void initStyle() {
    DeviceInfo hostInfo = AppHost.instance.getDisplay();
    gap = hostInfo.scale(stacked ? 12 : 40);
    separatorPaint = AppHost.instance.createPaint();
    separatorPaint.setPaintStyle(PaintStyle.STROKE);
    separatorPaint.setLineWidth(hostInfo.scale(6));
    separatorPaint.setLineStyle(LineStyle.DASHED);
    separatorPaint.setColor(ColorName.separator);
    separatorInset = hostInfo.scale(10);
  }

  /**
   * The branch depends on stacked at call time. In paged mode the list must not be empty, since
   * get(0) would throw.
   */
  public void setChildren(ArrayList zChildren) {
    children = zChildren;
    if (stacked) {
      scrollOffset = 0;
      contentLength = 0;
      for (int i = 0; i < children.size(); i++) {
        if (i > 0) contentLength += gap;
        contentLength += ((Component)children.get(i)).getPreferredHeight();
      }
      layoutChildren();
    } else {
      currentIndex = 0;
      current = (Component)zChildren.get(currentIndex);
    }
  }

  @Override
  public void onTouch(TouchEvent zEvent) {
    int mark;
    int len;
    int offset;
    boolean backward;
    mark = scrollOffset;
    if (stacked) {
      // Only scrolls when the content is taller than the view.
      if (zEvent.isMove() && contentLength > height) {
        scrollOffset -= zEvent.getDy();
        if (scrollOffset < 0) scrollOffset = 0;
        else if (scrollOffset > contentLength - height) scrollOffset = contentLength - height;
        // Relayout and dispatch only if the clamp left a real change.
        if (mark != scrollOffset) {
          layoutChildren();
          ScreenHolder.instance.dispatchTouchTarget(this);
        }
      } else if (zEvent.isTap() && contains(zEvent)) {
        // find the child under the tap, walking down the stacked children
        mark = (zEvent.getCurrentY() - top) + scrollOffset;
        // Maps the tap into content coordinates, then subtracts each child's height plus gap. A
        // tap in a gap goes to the next child: heights 100, gap 12 and content y 105 leave -7 for
        // the second child, which is below 100.
        for (int i = 0; i < children.size(); i++) {
          len = ((Component)children.get(i)).getPreferredHeight();
          if (mark < len) {
            ((Component)children.get(i)).onTouch(zEvent);
            zEvent.setHandled(true);
            break;
          }
          mark -= len + gap;
        }
      }
      return;
    }

    // Paged drag: offset is the horizontal and len the vertical distance from the touch start.
    if (zEvent.isMove()) {
      offset = zEvent.getCurrentX() - zEvent.getStartX();
      len = zEvent.getCurrentY() - zEvent.getStartY();
      if (transitioning) {
        mark = horizontal ? offset : len;
        backward = mark < 0;
        // The sign on the locked axis no longer matches forward, so the drag reversed and the
        // neighbour on the other side is chosen.
        if (forward != backward) {
          selectNeighbor(mark);
        } else {
          positionPair(mark);
        }
      } else {
        // Ten-pixel dead zone before any axis is chosen; the larger component then wins.
        if (Math.abs(offset) < 10 && Math.abs(len) < 10) return;
        horizontal = Math.abs(offset) > Math.abs(len);
        selectNeighbor(horizontal ? offset : len);
      }
      return;
    }

    if (zEvent.isReleaseEvent() && transitioning && !stacked) {
      transitioning = false;
      offset = zEvent.getCurrentX() - zEvent.getStartX();
      len = zEvent.getCurrentY() - zEvent.getStartY();
      // Commits only past half a page plus gap, e.g. width 300 and gap 40 need more than 170.
      if ((horizontal && Math.abs(offset) > (width + gap) / 2) || (!horizontal && Math.abs(len) > (height + gap) / 2)) {
        currentIndex = targetIndex;
        current = target;
        if (listener != null) listener.onPageSelected(current);
      }
      target = null;
      // Snaps the resulting current page back whether or not the swipe committed.
      current.setPosition(left, top);
      return;
    }

    // Other events reach only the resting page, and only inside it.
    if (current.contains(zEvent)) {
      current.onTouch(zEvent);
    }
  }

  @Override
  public void draw(Renderer rd) {
    int y2;
    super.draw(rd);
    rd.clipRect(left, top, width, height);

    if (stacked) {
      for (int i = 0; i < children.size(); i++) {
        if (i != 0) {
          // Separator runs across the middle of the gap above each child after the first, inset at
          // both ends.
          y2 = ((Component)children.get(i)).getY() - gap / 2;
          rd.fillRect(left + separatorInset, y2, left + width - separatorInset, y2, separatorPaint);
        }
        ((Component)children.get(i)).draw(rd);
      }
    } else if (transitioning) {
      current.draw(rd);
      target.draw(rd);
    } else {
      if (current != null) current.draw(rd);
    }

    rd.end();
  }

  @Override
  public void setPosition(int zX, int zY) {
    super.setPosition(zX, zY);

    // Leaves current alone mid-drag so the finger-driven position is not overwritten.
    if (!transitioning && current != null) current.setPosition(zX, zY);

    // Stacked mode relays out and recomputes contentLength from the children's current preferred
    // heights.
    if (stacked) {
      layoutChildren();
      contentLength = 0;
      for (int i = 0; i < children.size(); i++) {
        if (i > 0) contentLength += gap;
        contentLength += ((Component)children.get(i)).getPreferredHeight();
      }
    }
  }

  @Override
  public void onSizeChanged(int zWidth, int zHeight) {
    if (AppHost.instance.getPlatform() == Platform.SWING) initStyle();
    // A new height invalidates the old scroll range.
    if (zHeight != height) {
      scrollOffset = 0;
    }
    super.onSizeChanged(zWidth, zHeight);
    if (children != null) {
      // Each child is sized to the whole container.
      for (int i = 0; i < children.size(); i++) {
        ((Component)children.get(i)).setSize(zWidth, zHeight);
      }
    }
  }

  public int getColumns() {
    return columns;
  }

  public int getGap() {
    return gap;
  }

  public void resetOffset() {
    scrollOffset = 0;
  }

  /**
   * The component should be one of the children; otherwise indexOf gives -1 as currentIndex.
   */
  public void setCurrent(Component zComponent) {
    current = zComponent;
    currentIndex = children.indexOf(current);
    current.setPosition(left, top);
  }

  /**
   * Stacked mode forces vertical, forward and a reset scroll; layoutChildren returns early if no
   * children are set yet.
   */
  public void setStacked(boolean zStacked) {
    stacked = zStacked;
    initStyle();
    if (stacked) {
      horizontal = false;
      forward = true;
      scrollOffset = 0;
      layoutChildren();
    }
  }

  public void setListener(PageListener zListener) {
    listener = zListener;
  }

  /**
   * Must be positive before paged swipes, since selectNeighbor divides by columns.
   */
  public void setColumns(int zColumns) {
    columns = zColumns;
  }

  public void setRows(int zRows) {
    rows = zRows;
  }
}
