/*
 * Draws a scroll thumb for a subclass that reports its offset and range, showing the thumb during
 * drags and fading it out after a second without movement. A move touch or showThumb makes it
 * visible and starts a one-second HideCheckTask. Further moves only push the deadline back, and
 * the task reschedules itself until the deadline passes, then hands off to a repeating
 * FadeStepTask that lowers alpha to zero. The timers, the deadline and alpha are changed only
 * while holding this object's lock.
 */
package app.hangman.ui;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.DeviceInfo;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PaintStyle;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.screen.ScreenHolder;

public abstract class FadingScrollBase extends Component
{
	private int thumbPadding;
	private int thumbSize;
	private Canvas2 thumbPaint;
	private boolean alwaysVisible;
	private boolean vertical;
	private CancelableTask fadeTimer;
	private CancelableTask stepTimer;
	private long hideDeadline;
	/**
	 * Thumb opacity as a percent of its full alpha of 128; 100 means fully shown.
	 */
	private int alpha = 100;
	private Color thumbColor;
	private boolean visible;
	
	// Waits until the hide deadline has passed, then starts fading the thumb out
	private class HideCheckTask implements AdTask
	{
		@Override
		public void execute() 
		{
			synchronized(FadingScrollBase.this)
			{
				long now = AppHost.instance.currentTimeMillis();
				
				// If a move pushed the deadline forward, waits again for just the remaining time
				// instead of starting the fade.
				if (now >= hideDeadline)
				{
					if (stepTimer!=null)
						stepTimer.cancel();
					stepTimer = AppHost.instance.scheduleRepeating(new FadeStepTask(),50,true);
					fadeTimer = null;
					ScreenHolder.instance.finishFrame();
					return;
				}
				fadeTimer = AppHost.instance.startTimer(new HideCheckTask(),(int)(hideDeadline - now),true);
			}
		}
		
	}
	
	// Lowers the thumb's alpha step by step until it is hidden
	private class FadeStepTask implements AdTask
	{
		@Override
		public void execute() 
		{
			synchronized(FadingScrollBase.this)
			{
				if (stepTimer==null)
					return;
				
				// Five steps of 20 take opacity from 100 to 0, about 250 ms at the 50 ms repeat;
				// then the thumb is hidden and the repeat is cancelled.
				alpha -= 20;
				if (alpha <= 0)
				{
					visible = false;
					stepTimer.cancel();
					stepTimer=null;
					
				}
				ScreenHolder.instance.finishFrame();
			}
		}
		
	}
	
	public FadingScrollBase(Component parent,boolean vertical)
	{
		super(parent);
		this.vertical = vertical;
		DeviceInfo di = AppHost.instance.getDisplay();
		thumbSize = di.scale(5);
		thumbPadding = di.scale(3);
		thumbPaint = AppHost.instance.createPaint();
		thumbColor = AppHost.instance.createRect(128, 0, 0, 0);
		thumbPaint.setColor(thumbColor);
		thumbPaint.setPaintStyle(PaintStyle.FILL);
	}
	private synchronized void scheduleHide()
	{
		// Cancels any fade in progress and restores full opacity, so a new drag shows the thumb
		// solid again.
		if (stepTimer!=null)
		{
			stepTimer.cancel();
			stepTimer = null;
		}
		
		if (fadeTimer!=null)
			fadeTimer.cancel();
		fadeTimer = AppHost.instance.startTimer(new HideCheckTask(),1000, true);
		hideDeadline = AppHost.instance.currentTimeMillis() + 1000;
		alpha = 100;
	}
	
	
	private boolean needsThumb()
	{
		int leadingInset = getLeadingInset();
		int range = getRange() - leadingInset;
		int span = vertical ? height - leadingInset : width;
		// A thumb is needed only when the scrollable length past the leading inset exceeds the
		// visible span.
		return range > 0 && range > span;
	}
	
	public void drawBase(Renderer r)
	{	
		super.draw(r);
	}
	
	public void drawThumb(Renderer r)
	{
		if (!visible)
			return;
		
		int leadingInset = getLeadingInset();
		int range = getRange() - leadingInset;
		int span = vertical ? height - leadingInset : width;
		if (range==0 || range <= span)
			return;
		
		// Thumb length is the track scaled by span/range: span 400 and padding 3 give a 394 track;
		// with range 1000 the thumb is 155 long, and offset 300 out of 600 scrollable places it at
		// 239*300/600 = 119.
		int size = span - thumbPadding*2;
		int thumbSize2 = (int) (size * (((double)size)/((double)range)));
		int scrollPosition = getOffset();
		int realSize = size-thumbSize2;
		int position = (int) (realSize * (((double)scrollPosition) /
				((double)(range - span))));
		
		if (alpha==100)
			thumbPaint.setColor(thumbColor);
		else
		{
			// Scales the percent to the 0 to 128 alpha: 60 gives 76.
			int currAlpha = alpha*128/100;
			thumbPaint.setColor(AppHost.instance.createRect(currAlpha, 0, 0, 0));
		}

		if (vertical)
			r.drawGradientBox(left+width-thumbSize-thumbPadding, 
					top+leadingInset+thumbPadding+position, 
					thumbSize, thumbSize2,thumbSize/2,thumbSize/2,thumbPaint);
		else
			r.drawGradientBox(left+thumbPadding+position,
					top+height-thumbSize-thumbPadding,
					thumbSize2, thumbSize,thumbSize/2,thumbSize/2,thumbPaint);
	}
	
	public void setAlwaysVisible(boolean alwaysVisible)
	{
		this.alwaysVisible = alwaysVisible;
	}
	
	public void setVertical(boolean vertical)
	{
		this.vertical = vertical;
	}
	
	
	public void showThumb()
	{
		if (needsThumb())
		{
			visible = true;
			scheduleHide();
		}
	}
	
	@Override
	public void onTouch(TouchEvent e)
	{
		if (!contains(e))
			return;
		
		if (e.isMove())
		{
			synchronized(this)
			{
				if (needsThumb())
				{
					visible = true;
					// While the hide check is pending, moving the deadline is enough; otherwise
					// the timers are restarted.
					if (fadeTimer!=null)
						hideDeadline = AppHost.instance.currentTimeMillis() + 1000;
					else
						scheduleHide();
				}
				if (alwaysVisible)
					ScreenHolder.instance.finishFrame();
			}				
		}
	}
	
	/**
	 * Space at the start of a vertical track that is left out of both span and range; none by
	 * default.
	 */
	public int getLeadingInset()
	{	
		return 0;
	}
	
	abstract public int getOffset();
	
	abstract public int getRange();

}
