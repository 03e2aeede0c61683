/*
 * Vertical scroll view with drag, tap and fling handling. Subclasses supply the item count, item
 * drawing, the click mapping and refresh and updateRange, and they keep contentLength current.
 * onTouch moves scrollOffset on drags and turns short drags into onItemClick with local
 * coordinates. A fast release starts a repeating FlingTask that moves the offset with decaying
 * speed. A new press cancels the fling, and both sides take the view's lock to clear flingHandle.
 */
package ui.scroll;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PaintStyle;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.hangman.ui.FadingScrollBase;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;

import app.settings.Settings;

public abstract class ScrollView extends FadingScrollBase
{
	private CancelableTask flingHandle;
	private double flingVelocity;
	/**
	 * Total content height in pixels, including margins; it sets the upper limit for scrollOffset.
	 */
	protected int contentLength;
	protected int margin;
	protected int scrollOffset;
	protected Canvas2 paint;
	protected boolean inverted;
	private long dragStartTime = 0;
	private BaseScreen scrollBar;
	private int dragThreshold;

	ScrollView(Component parent)
	{
		super(parent, true);
		DeviceInfo info = AppHost.instance.getDisplay();
		margin = info.scale(1);
		dragThreshold = info.scale(12);
		setBackground(ColorName.BACKGROUND);
		paint = AppHost.instance.createPaint();
		paint.setColor(Settings.darkMode ? ColorName.HIGHLIGHT: ColorName.FOREGROUND);
		paint.setPaintStyle(PaintStyle.FILL);
	}
	
	public BaseScreen getScrollBar()
	{
		return scrollBar;
	}
	// returns true when the offset was already within range
	protected boolean clampOffset()
	{
		boolean ok = true;
		if(scrollOffset > contentLength - height - margin)
		{
			scrollOffset = contentLength - height - margin;
			ok = false;
		}
		if(scrollOffset < 0)
		{
			scrollOffset = 0;
			ok = false;
		}
		return ok;
	}
	
	public void placeItem(int index, int dx, int dy)
	{
	}
	public void scrollBy(int n)
	{
		// A positive drag delta lowers the offset. refresh is called instead of updateRange to
		// keep each drag step cheap.
		scrollOffset -= n;
		clampOffset();
		refresh();
		ScreenHolder.instance.dispatchTouchTarget(this);
	}
	public void scrollTo(int offset)
	{
		scrollOffset = offset;
		clampOffset();
		updateRange();
	}	
	public void setColor(Color color)
	{
		paint.setColor(color);
	}
	public final void setInverted(boolean inv)
	{
		this.inverted = inv;
	}
	public void setScrollBar(BaseScreen bar)
	{
		this.scrollBar = bar;
	}
	@Override public void onTouch(TouchEvent event)
	{
		super.onTouch(event);
		// Also takes a release that started inside the view, so a drag ending outside still counts
		// as a tap or a fling.
		if(contains(event.getCurrentX(), event.getCurrentY())
				|| event.isReleaseEvent()
							&& contains(event.getStartX(), event.getStartY()))
		{
			if(event.isMove())
				scrollBy(event.getDy());
			else if(event.isPress())
			{
				dragStartTime = event.getEventTime();
				// The lock matches the one in FlingTask, so the task is cancelled and cleared
				// once.
				synchronized(this)
				{
					CancelableTask handle = flingHandle;
					if(handle != null)
					{
						handle.cancel();
						flingHandle = null;
					}
				}
			}
			else
			{
				int dragThreshold = this.dragThreshold;
				// When all the content fits in the view, getRange is below height and the tap
				// tolerance doubles.
				if(height > getRange())
					// content fits in the view: double the threshold
					dragThreshold *= 2;
				if(event.isSmallDrag(200, dragThreshold))
					onItemClick(event.getCurrentX() - left, event.getCurrentY() - top);
				else if(event.isReleaseEvent())
				{
					long elapsed = event.getEventTime() - dragStartTime;
					int dy = event.getDeltaY();
					// A zero elapsed time would give an infinite velocity, so no fling starts.
					if(elapsed == 0)
						return;
					double velocity = dy / (double)elapsed;
					// start a fling when the release is fast enough
					if(velocity > 0.5)
					{
						// The repeating task runs with period 100. The direction comes from the
						// start and current Y: an upward swipe gives a positive velocity, which
						// raises the offset.
						flingHandle = AppHost.instance
								.scheduleRepeating(new FlingTask(), 100,true);
						boolean up = event.getStartY()
								- event.getCurrentY() > 0.0;
						flingVelocity = up ? velocity: -velocity;
					}
				}
			}
		}
	}
	@Override public void onSizeChanged(int newWidth, int newHeight)
	{
		super.onSizeChanged(newWidth, newHeight);
		// Reads the dark mode setting again on each resize, so a changed setting takes effect.
		paint.setColor(Settings.darkMode ? ColorName.HIGHLIGHT
				: ColorName.FOREGROUND);
	}
	@Override public int getOffset()
	{
		return scrollOffset;
	}
	@Override public int getRange()
	{
		return contentLength - margin;
	}
    protected abstract void updateRange();
	protected abstract int getItemCount();
	protected abstract void onItemClick(int col, int row);
	protected abstract void refresh();
	public abstract void resetScroll();
	protected abstract void drawItem(Renderer g, int i, int y);
	private class FlingTask implements AdTask
	{
		@Override public void execute()
		{
			// Each tick moves by 30 times the velocity, and the velocity then falls by a tenth.
			// For velocity 2 the steps are 60, 54, about 48 and so on. The task stops once a step
			// rounds to 0 or clampOffset reports that an edge was hit.
			int dy = (int)(flingVelocity * 30);
			scrollOffset += dy;
			ScreenHolder.instance.dispatchTouchTarget(ScrollView.this);
			if(dy == 0 || !clampOffset())
			{
				refresh();
				synchronized(ScrollView.this)
				{
					if(flingHandle != null)
					{
						flingHandle.cancel();
						flingHandle = null;
					}
				}
				return;
			}
			refresh();
			flingVelocity *= 0.9;
		}
	};
}
