/*
 * Vertical scroller that clips one content component to its bounds and shifts it up by the scroll
 * offset during drags, while other touches go on to the content. setContent must come before any
 * sizing or positioning, since both reach the content and reread its length as the range.
 */
package app.hangman.ui;

import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.screen.ScreenHolder;

public class ScrollBar extends FadingScrollBase
{
	protected int offset;
	protected int range;
	private Component content;
	
	public ScrollBar(Component parent)
	{
		super(parent,true);
	}
	
	
	protected void clampOffset()
	{
		// Keeps offset between 0 and range minus height; when the content is shorter than the view
		// the second check wins and offset is 0. Range 1000 and height 400 allow up to 600.
		if (offset > range - height)
			offset = range - height;
		if (offset < 0)
			offset = 0;
	}
	
	public void refreshRange()
	{
		range = content.getContentLength();
	}
	
	
	public void scrollBy(int dy)
	{
		// Subtracting dy means that dragging down lowers the offset and moves the content down.
		offset -= dy;
		clampOffset();
		content.setPosition(left,top - offset);
	}
	
	
	public void scrollTo(int y)
	{
		offset = y;
		clampOffset();
		content.setPosition(left,this.top - offset);
	}
	
	
	public final void setContent(Component content)
	{
		this.content = content;
	}

	@Override
	public void onTouch(TouchEvent e) 
	{
		super.onTouch(e);
		if (contains(e.getCurrentX(), e.getCurrentY()))
		{
			if (e.isMove())
			{
				scrollBy(e.getDy());
				ScreenHolder.instance.finishFrame();
			}
			else
			{
				content.onTouch(e);
			}
		}
	}
	
	@Override
	public void draw(Renderer r) 
	{
		drawBase(r);
		
		r.clipRect(left, top,width,height);
		content.draw(r);
		r.end();

		drawThumb(r);
	}

	@Override
	public void setPosition(int x, int y) 
	{	
		super.setPosition(x, y);
		content.setPosition(x, y - offset);
		range = content.getContentLength();
	}


	@Override
	public void onSizeChanged(int width, int height) 
	{
		super.onSizeChanged(width, height);
		content.setSize(width, height);
		this.range = content.getContentLength();
	}


	@Override
	public int getOffset() 
	{
		return offset;
	}


	@Override
	public int getRange() 
	{
		return range;
	}

}
