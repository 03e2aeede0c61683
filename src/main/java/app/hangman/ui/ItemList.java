/*
 * Sizes, draws and hit-tests the rows of a popup list. onSizeChanged derives the row height and
 * box size from the owner control and the popup's size. setPosition then centres the box using
 * that size, so sizing must come before positioning. draw and onTouch read the same box and
 * scrollOffset, so the row drawn at a given height is the row a tap there selects.
 */
package app.hangman.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.popup.PromoBase;
import app.screen.ScreenHolder;

/**
 * Drop-down list of a ComboBox, shown as a popup: one row per item, the selected one highlighted,
 * centred in the popup. A tap on a row reports its index to the listener; with auto-close a tap
 * outside the list closes the popup. A scrollable list that is longer than it can show is
 * dragged.
 */
public class ItemList extends PromoBase
{
	/**
	 * Cloned in the constructor, so later changes to the caller's array do not reach the list;
	 * setItem writes into this copy.
	 */
	private final String[] items;
	private final IndexListener listener;
	/**
	 * -1 highlights no row.
	 */
	private int selectedIndex = -1;
	private boolean scrollable;
	private boolean autoClose;
	private Component owner;
	private int visibleRows = 1;
	private int margin;
	private int listWidth, listHeight;
	private int rowHeight, boxX, boxY, boxWidth, boxHeight, scrollOffset;
	private Canvas2 textPaint, fillPaint, highlightPaint, strokePaint;

	public ItemList(ComboBox parent, int[] values, IndexListener listener)
	{
		this(parent, toStrings(values), listener);
	}

	/**
	 * Rows start empty and are filled by setItem.
	 */
	public ItemList(ComboBox parent, int count, IndexListener listener)
	{
		this(parent, new String[count], listener);
		for (int i = 0; i < count; i++)
		{
			items[i] = "";
		}
	}

	public ItemList(Component parent, String[] items, IndexListener listener)
	{
		super(parent);
		this.items = items.clone();
		this.listener = listener;
		this.owner = parent;
		setBackground(null);
		textPaint = AppHost.instance.createPaint();
		textPaint.setColor(ColorName.TEXT);
		textPaint.setHorizontalAlign(Placement.CENTER);
		textPaint.setVerticalAlign(Placement.CENTER);
		fillPaint = AppHost.instance.createPaint();
		fillPaint.setColor(ColorName.FILL);
		fillPaint.setPaintStyle(PaintStyle.FILL);
		highlightPaint = AppHost.instance.createPaint();
		highlightPaint.setColor(ColorName.HIGHLIGHT);
		highlightPaint.setPaintStyle(PaintStyle.FILL);
		strokePaint = AppHost.instance.createPaint();
		strokePaint.setColor(ColorName.STROKE);
		strokePaint.setPaintStyle(PaintStyle.STROKE);
	}

	private static String[] toStrings(int[] values)
	{
		String[] s = new String[values.length];
		for (int i = 0; i < values.length; i++)
		{
			s[i] = String.valueOf(values[i]);
		}
		return s;
	}

	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * Empty text for an index outside the list.
	 */
	public String getItemText(int index)
	{
		return index >= 0 && index < items.length ? items[index] : "";
	}

	public void setItem(int index, String text)
	{
		items[index] = text;
	}

	public void setScrollable(boolean scrollable)
	{
		this.scrollable = scrollable;
	}

	public void setOwner(Component owner)
	{
		this.owner = owner;
	}

	/**
	 * The list is at least this many rows high, space permitting.
	 */
	public void setVisibleRows(int rows)
	{
		visibleRows = rows;
	}

	public void setMargin(int margin)
	{
		this.margin = margin;
	}

	public void setAutoClose(boolean autoClose)
	{
		this.autoClose = autoClose;
	}

	/**
	 * Size of the list box; 0 uses the owner's width and as many rows as fit.
	 */
	public void setListSize(int w, int h)
	{
		listWidth = w;
		listHeight = h;
	}

	@Override
	public void onSizeChanged(int w, int h)
	{
		super.onSizeChanged(w, h);
		DeviceInfo display = AppHost.instance.getDisplay();
		// Rows are as tall as the owner control, or the display's scaled unit when there is no
		// sized owner.
		rowHeight = owner != null && owner.getHeight() > 0 ? owner.getHeight() : display.scale(display.getUnit());
		// Width comes from an explicit list width, else the owner's width, else half the popup. It
		// is then capped to leave the margin on both sides: an owner 300 wide in a 280-wide popup
		// with margin 20 gives 240.
		boxWidth = listWidth > 0 ? listWidth : owner != null && owner.getWidth() > 0 ? owner.getWidth() : w / 2;
		boxWidth = Math.min(boxWidth, w - 2 * margin);
		// The box is at least visibleRows tall even with fewer items. For example, 3 items, 5
		// visible rows and 40-pixel rows give 200 before the cap to the popup height.
		int rows = Math.max(visibleRows, items.length);
		boxHeight = listHeight > 0 ? listHeight : rows * rowHeight;
		boxHeight = Math.min(boxHeight, h - 2 * margin);
		textPaint.setFontSize(rowHeight / 2);
		strokePaint.setLineWidth(display.scale(1));
		// The box may have shrunk, so the offset is pulled back into range.
		clampScroll();
	}

	@Override
	public void setPosition(int x, int y)
	{
		super.setPosition(x, y);
		// Relies on boxWidth and boxHeight from onSizeChanged.
		boxX = x + (width - boxWidth) / 2;
		boxY = y + (height - boxHeight) / 2;
	}

	private void clampScroll()
	{
		// At the furthest scroll the last row sits at the bottom of the box; the limit is zero
		// when every row fits. With 10 rows of 40 and a 200-high box it is 200.
		int max = Math.max(0, items.length * rowHeight - boxHeight);
		scrollOffset = Math.max(0, Math.min(scrollOffset, max));
	}

	@Override
	public void draw(Renderer r)
	{
		super.draw(r);
		r.drawRect(boxX, boxY, boxWidth, boxHeight, fillPaint);
		r.clipRect(boxX, boxY, boxWidth, boxHeight);
		for (int i = 0; i < items.length; i++)
		{
			int y = boxY + i * rowHeight - scrollOffset;
			// Rows wholly above or below the box are skipped; partly visible ones are drawn and
			// cut by the clip.
			if (y + rowHeight <= boxY || y >= boxY + boxHeight)
			{
				continue;
			}
			if (i == selectedIndex)
			{
				r.drawRect(boxX, y, boxWidth, rowHeight, highlightPaint);
			}
			r.drawText(items[i], boxX + boxWidth / 2, y + rowHeight / 2, textPaint);
		}
		// Closes the clip begun above, so the outline is drawn unclipped.
		r.end();
		r.drawRect(boxX, boxY, boxWidth, boxHeight, strokePaint);
	}

	@Override
	public void onTouch(TouchEvent e)
	{
		int x = e.getCurrentX(), y = e.getCurrentY();
		boolean inside = x >= boxX && x < boxX + boxWidth && y >= boxY && y < boxY + boxHeight;
		if (scrollable && e.isMove() && inside)
		{
			// A downward drag (positive dy) lowers the offset, moving the rows down with the
			// finger.
			scrollOffset -= e.getDy();
			clampScroll();
			ScreenHolder.instance.dispatchTouchTarget(this);
		}
		else if (e.isTap())
		{
			if (inside)
			{
				// Adding the offset maps the tap to a content row. With 40-pixel rows and offset
				// 50, a tap 30 pixels below the box top gives (30+50)/40 = row 2. The range check
				// drops taps in empty space below the last row.
				int index = (y - boxY + scrollOffset) / rowHeight;
				if (index >= 0 && index < items.length)
				{
					selectedIndex = index;
					listener.onIndexChanged(index);
				}
			}
			else if (autoClose)
			{
				ScreenHolder.instance.dismissPopup(this);
			}
		}
	}
}
