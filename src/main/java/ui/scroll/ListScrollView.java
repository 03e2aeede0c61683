/*
 * Scrolls a list of equal-height rows, each followed by a thin divider, on top of ScrollView.
 * onSizeChanged sets itemSize (row height plus margin) and contentLength, clamps the offset and
 * then calls updateRange. updateRange works out the first visible row and how many rows to draw.
 * With inverted set, row 0 stays pinned at the top and is drawn over the rows that scroll beneath
 * it.
 */
package ui.scroll;

import app.advert.AppHost;
import app.graphics.Renderer;
import app.hangman.ui.Component;

public abstract class ListScrollView extends ScrollView
{
	protected int itemSize;
	private int firstVisible;

	private int visibleCount;
	public ListScrollView(Component parent)
	{
		super(parent);
	}
	@Override protected void updateRange()
	{
		if(itemSize > 0)
		{
			// One extra row is added so a row partly showing at each edge is still drawn. For
			// height 200 and itemSize 46: ceil(4.35)=5, plus 1 gives 6, capped at the item count.
			visibleCount = (int)Math.ceil((double)height / itemSize);
			visibleCount = Math.min(visibleCount + 1, getItemCount());
			firstVisible = scrollOffset / itemSize;
		}
	}
	@Override protected void onItemClick(int x, int y)
	{
		// Maps the click to a row index. For offset 100, y 30 and itemSize 46: 130/46 = index 2,
		// and y becomes 130-92 = 38 within that row.
		int index = (scrollOffset + y) / itemSize;
		if(index < 0 || index >= getItemCount())
			return; // empty space
		if(y / itemSize == 0 && inverted)
			// click on the pinned first item
			index = 0;
		else
			y = scrollOffset + y - index * itemSize;
		placeItem(index, x, y);
	}
	@Override protected void refresh()
	{
		// Needs itemSize set by onSizeChanged first, otherwise this divides by zero.
		firstVisible = scrollOffset / itemSize;
	}
	@Override public void resetScroll()
	{
		scrollOffset = 0;
		onSizeChanged(this.width, this.height);
	}
	@Override public void draw(Renderer g)
	{
		super.drawBase(g);
		int count = getItemCount();
		int i = firstVisible;
		if(inverted)
			i++;
		g.clipRect(left, top, width, height);
		for(; i < firstVisible + visibleCount && i < count; i++)
		{
			int cy = top + i * itemSize - scrollOffset;
			drawItem(g, i, cy);
			g.drawRect(left, cy + itemSize - margin, width, margin, paint);
		}
		// The pinned row is drawn last so it paints over whatever has scrolled under it.
		if(inverted)
		{
			drawItem(g, 0, top);
			g.drawRect(left, top + itemSize - margin, width, margin, paint);
		}
		g.end();
		super.drawThumb(g);
	}
	public int getItemSize()
	{
		return AppHost.instance.getDisplay().scale(45);
	}
	public final int getVisibleCount()
	{
		return visibleCount;
	}
	public void relayout()
	{
		onSizeChanged(width, height);
	}
	public void scrollToItem(int n)
	{
		// Limits the index so a full page still fits below it, with one more step when a row is
		// pinned. For 10 items, 6 visible and no pinning, n=7 gives index 4.
		int index = Math.max(0, Math.min(n,
				getItemCount() - getVisibleCount() + (inverted ? 1: 0)));
		if(inverted && n == getItemCount() - 2)
			index++;
		scrollTo(itemSize * index);
	}
	@Override public void onSizeChanged(int newWidth, int newHeight)
	{
		super.onSizeChanged(newWidth, newHeight);
		// itemSize must be set before contentLength, and the offset clamped before updateRange, so
		// the visible range uses the clamped offset.
		itemSize = getItemSize() + margin;
		contentLength = itemSize * getItemCount();
		clampOffset();
		updateRange();
	}
	@Override public int getLeadingInset()
	{
		return inverted ? getItemSize(): 0;
	}
}
