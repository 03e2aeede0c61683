/*
 * Scrolls items of varying height that subclasses report through getItemSize(n).
 * computeItemOffsets fills itemOffsets with each item's bottom edge as a running total that
 * includes the margins, and sets contentLength to the last one. updateRange scans those offsets to
 * find the first and last visible items for draw. Until computeItemOffsets has run, itemOffsets is
 * null, and onSizeChanged and updateRange return early.
 */
package ui.scroll;

import app.advert.AppHost;
import app.graphics.Renderer;
import app.hangman.ui.Component;

import app.core.Debug;

public abstract class VariableScrollView extends ScrollView
{
	private int firstVisible;
	private int lastVisible;
	private int[] itemOffsets;
	private int itemSpacing;
	public VariableScrollView(Component parent)
	{
		super(parent);
		itemSpacing = AppHost.instance.getDisplay().scale(45);
	}
	@Override protected void updateRange()
	{
		if(itemOffsets == null)
			return;
		firstVisible = lastVisible = -1;
		int nItems = getItemCount();
		for(int i = 0; i < nItems; i++)
		{
			// firstVisible is the first item whose bottom lies below the top of the view, and
			// lastVisible is the first whose bottom lies below the view's bottom. If no item
			// reaches the bottom, the last item is used.
			if(scrollOffset < itemOffsets[i] && firstVisible == -1)
				firstVisible = i;
			if(scrollOffset + height < itemOffsets[i] && lastVisible == -1)
				lastVisible = i;
		}
		if(lastVisible == -1)
			lastVisible = nItems - 1;
	}
	@Override public void onItemClick(int col, int row)
	{
		int actualRow = row + scrollOffset;
		for(int i = 0; i < itemOffsets.length; i++)
		{
			// The first bottom edge past the click decides the item. dy is measured from that
			// item's top, which is the previous bottom plus margin. Clicks past the last item are
			// ignored.
			if(actualRow < itemOffsets[i])
			{
				int dy = (i == 0) ? actualRow: 
						actualRow - itemOffsets[i - 1] - margin;
				placeItem(i, col, dy);
				return;
			}
		}
	}
	@Override public void refresh()
	{
		// Offsets are rebuilt only when items were added; a shorter list keeps the old array.
		if(itemOffsets.length < getItemCount())
			computeItemOffsets();
		updateRange();
	}
	@Override public void resetScroll()
	{
		computeItemOffsets();
		clampOffset();
		updateRange();
	}
	@Override public void draw(Renderer g)
	{
		super.drawBase(g);
		g.clipRect(left, top, width, height);
		// Nothing is drawn while firstVisible is -1, for example when the offset is past every
		// bottom edge.
		for(int i = firstVisible; i >= 0 && i <= lastVisible; i++)
		{
			drawItem(g, i, i == 0 ? top - scrollOffset: top + itemOffsets[i - 1]
					+ margin - scrollOffset);
			g.drawRect(left, top + itemOffsets[i] - scrollOffset, width, margin,
					paint);
		}
		g.end();
		super.drawThumb(g);
	}
	public void computeItemOffsets()
	{
		int nItems = getItemCount();
		// For sizes 50 and 30 with margin 1, the offsets are [50, 81] and contentLength is 81.
		if(itemOffsets == null || itemOffsets.length != nItems)
			itemOffsets = new int[nItems];
		if(nItems == 0)
			return;
		for(int i = 0; i < nItems; i++)
		{
			if(i == 0)
				itemOffsets[i] = getItemSize(i);
			else
				itemOffsets[i] = itemOffsets[i - 1] + getItemSize(i) + margin;
		}
		contentLength = itemOffsets[nItems - 1];
	}
	public final int getLastVisible()
	{
		return lastVisible;
	}
	public abstract int getItemSize(int n);
	public void scrollToItem(int n)
	{
		if(itemOffsets.length < getItemCount())
			computeItemOffsets();
		// The offset becomes item n's bottom edge before clamping, so the view starts just past
		// item n.
		scrollTo(itemOffsets[n]);
		updateRange();
	}
	@Override public void onSizeChanged(int newWidth, int newHeight)
	{
		super.onSizeChanged(newWidth, newHeight);
		if(Debug.enabled)
			itemSpacing = AppHost.instance.getDisplay().scale(45);
		if(itemOffsets == null)
			return; // not initialized yet
		clampOffset();
		if(itemOffsets.length < getItemCount())
			computeItemOffsets();
		updateRange();
	}
}
