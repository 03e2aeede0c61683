/*
 * Draws a strip of triangular arrow buttons and turns taps on them into Direction callbacks for
 * the listener. Mode 1 shows left, down and right arrows, and mode 2 shows a single up arrow.
 * onSizeChanged must run before setPosition, because setPosition sizes every triangle and the tap
 * span from the height and the inset set there. A listener must be set before any tap on a zone
 * arrives.
 */
package app.hangman.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.graphics.AbstractCanvas;
import app.graphics.Canvas2;
import app.graphics.Direction;
import app.graphics.PaintStyle;
import app.graphics.PointHandler;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

public class ArrowButtons extends Component
{
	private int[] xPoints = new int[3];
	/**
	 * Width of each tap zone, three times the arrow size; zero until setPosition has run.
	 */
	private int span;
	/**
	 * 1 shows left, down and right; 2 shows up; any other value draws only the background and
	 * ignores taps.
	 */
	private int mode = 1;
	private int inset;
	private Canvas2 strokePaint;
	private Canvas2 fillPaint;
	private PointHandler leftArrow;
	private PointHandler downArrow;
	private PointHandler rightArrow;
	private PointHandler upArrow;
	private ArrowListener listener;
	private int[] yPoints = new int[3];
	private int arrowSize;

	public ArrowButtons(Component parent) 
	{
		super(parent);
		fillPaint = AppHost.instance.createPaint();
		fillPaint.setPaintStyle(PaintStyle.FILL);
		fillPaint.setColor(ColorName.DARK);
		strokePaint = AppHost.instance.createPaint();
		strokePaint.setPaintStyle(PaintStyle.FILL);
		strokePaint.setColor(ColorName.DARK);
	}

	@Override
	public void onTouch(TouchEvent e) 
	{	
		if (!e.isTap())
			return;
		
		int x0 = e.getCurrentX();
		int y0 = e.getCurrentY();
		
		x0 -= left;
		y0 -= top;
				
		if (x0 < 0 || x0 > width)
			return;
		if (y0 < -span || y0 > height)
			return;
		
		// With width 300 and span 96, left takes x0 below 96, down takes x0 from 103 to 198 (150
		// plus or minus 48, lower bound excluded) and right takes x0 above 204; taps between zones
		// stay unhandled.
		if (mode==1)
		{
			if (x0 < span)
			{
				e.setHandled(true);
				listener.onArrowPressed(Direction.LEFT);
			}
			else if (x0 > width/2-span/2 && x0 <= width/2+span/2)
			{
				e.setHandled(true);
				listener.onArrowPressed(Direction.DOWN);
			}
			else if (x0 > width-span)
			{
				e.setHandled(true);
				listener.onArrowPressed(Direction.RIGHT);
			}
		}
		else if (mode==2)
		{
			if (x0 > width/2-span/2 && x0 <= width/2+span/2)
			{
				e.setHandled(true);
				listener.onArrowPressed(Direction.UP);
			}
		}
	}

	@Override
	public void draw(Renderer renderer) 
	{
		renderer.drawRect(left, top, width, height, strokePaint);
		if (mode==1)
		{
			renderer.forEachPoint(leftArrow, fillPaint);
			renderer.forEachPoint(downArrow, fillPaint);
			renderer.forEachPoint(rightArrow, fillPaint);
		}
		else if (mode==2)
		{
			renderer.forEachPoint(upArrow, fillPaint);
		}
	}	
	
	
	@Override
	public void setPosition(int x,int y)
	{
		super.setPosition(x, y);
		
		// Gives the background paint a vertical gradient, from SHADE scaled by 1.1 at the top edge
		// to SHADE scaled by 0.7 at the bottom edge.
		strokePaint.drawGradientRect(AbstractCanvas.scaleColor(ColorName.SHADE,1.1),
				x,y,AbstractCanvas.scaleColor(ColorName.SHADE,0.7), x, y+height);
		
		// Each arrow fills a square as tall as the height minus the inset on both sides: height 40
		// and inset 4 give 32, and so a span of 96.
		arrowSize = height - (inset*2);
		int startX = x+inset;
		int endX = startX+arrowSize;
		int centerX = (x+width/2)-(arrowSize/2);
		int midX = centerX + arrowSize/2;
		int endX2 = centerX + arrowSize;
		int startX2 = (x + width) - arrowSize - inset;
		int endX3 = startX2 + arrowSize;
		int startY = y + inset;
		int midY = startY + arrowSize/2;
		int endY = startY + arrowSize;
		
		xPoints[0] = startX;
		xPoints[1] = endX;
		xPoints[2] = endX;
		yPoints[0] = midY;
		yPoints[1] = startY;
		yPoints[2] = endY;
		leftArrow = AppHost.instance.createPolygon(xPoints,yPoints);
		// Down arrow has a flat top and its tip at the bottom center; the up arrow below uses the
		// same box flipped.
		xPoints[0] = centerX;
		xPoints[1] = midX;
		xPoints[2] = endX2;
		yPoints[0] = startY;
		yPoints[1] = endY;
		yPoints[2] = startY;
		downArrow = AppHost.instance.createPolygon(xPoints,yPoints);
		xPoints[0] = centerX;
		xPoints[1] = midX;
		xPoints[2] = endX2;
		yPoints[0] = endY;
		yPoints[1] = startY;
		yPoints[2] = endY;
		upArrow = AppHost.instance.createPolygon(xPoints,yPoints);
		xPoints[0] = startX2;
		xPoints[1] = endX3;
		xPoints[2] = startX2;
		yPoints[0] = startY;
		yPoints[1] = midY;
		yPoints[2] = endY;
		rightArrow = AppHost.instance.createPolygon(xPoints,yPoints);
		span = arrowSize*3;
	}

	@Override
	public void onSizeChanged(int width, int height) 
	{
		super.onSizeChanged(width, height);
		// Four display-scaled units; only the next setPosition reads it.
		inset = AppHost.instance.getDisplay().scale(4);
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setListener(ArrowListener listener) 
	{
		this.listener = listener;
	}

}
