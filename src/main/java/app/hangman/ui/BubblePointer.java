/*
 * Draws a rounded speech-bubble outline with a triangular pointer on one side, and lays out one
 * child component inside it. onSizeChanged sizes the child, then buildPoints traces the outline
 * into the shared pathX/pathY buffers, joining corner arcs from appendArcPoints, straight edges
 * and the pointer from appendConnector; the traced points become a polygon. setChild must come
 * before any size, position, touch or draw call, and onSizeChanged must run before setPosition or
 * draw so that the outline exists.
 */
package app.hangman.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.effect.Point2;
import app.effect.Rect2;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.PointHandler;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

public class BubblePointer extends Component
{
	private int baseSize;
	private Component child;
	private int strokeWidth;
	private PointHandler shapePath;
	private int margin;
	/**
	 * Side that carries the pointer: 0 top, 1 right, 2 bottom, 3 left, matching the side index in
	 * buildPoints.
	 */
	private int direction = 1;
	/**
	 * Trace buffer shared by buildPoints and its helpers; every point of one outline must fit in
	 * these 400 slots.
	 */
	private int[] pathX = new int[400];
	private int[] pathY = new int[400];
	private int pointCount = 0;
	private Canvas2 strokePaint;
	private Canvas2 fillPaint;
	
	public BubblePointer(Component parent) 
	{
		super(parent);
		strokePaint = AppHost.instance.createPaint();
		strokePaint.setColor(ColorName.DARK);
		strokePaint.setPaintStyle(PaintStyle.STROKE);
		fillPaint = AppHost.instance.createPaint();
		fillPaint.setColor(ColorName.LIGHT);
		fillPaint.setPaintStyle(PaintStyle.FILL);
	}
	
	// Appends points along a circular arc from start to end; returns the number of points added
	private int appendArcPoints(int[] px,int[] py,int index,Point2 start,Point2 end,
			double arcRadius,boolean leftArc)
	{
		int arcPointCount;
		double dis = start.distanceTo(end);
		// About one point per three units of chord length, plus one: the corner chord of about
		// 14.14 for rad 10 gives round(4.67)+1 = 6 points, both endpoints included.
		arcPointCount = (int) Math.round(dis * 0.33);
		double midDist = dis / 2.0;
		// The radius is the half-chord times the factor, so the factor must be at least 1 for the
		// square root below to be real; the circle center sits dx from the chord midpoint along
		// its perpendicular, on the side picked by leftArc. With rad 10 and factor 2 the radius is
		// 14.14 and dx is about 12.25.
		double arcRadius2 = midDist*arcRadius;
		double vx = (end.getX() - start.getX())/dis;
		double vy = (end.getY() - start.getY())/dis;
		arcPointCount++;
		DoublePoint midPoint = midpoint(start,end);
		double dx = Math.sqrt(Math.pow(arcRadius2, 2) - Math.pow(midDist, 2));
		DoublePoint position;
		
		if (leftArc)
			position = new DoublePoint(midPoint.xCoord + dx*vy,
					midPoint.yCoord - dx*vx);
		else
			position = new DoublePoint(midPoint.xCoord - dx*vy,
					midPoint.yCoord + dx*vx);
		px[index] = start.getX();
		py[index] = start.getY();
		// Inner points are spaced evenly along the chord, then pushed along the ray from the
		// circle center out to the circle.
		for (int j=1;j < arcPointCount-1; j++)
		{
			double interp = (1.0/((double)arcPointCount-1))*dis*j;
			DoublePoint currPoint = new DoublePoint(start.getX() + interp*vx,
					start.getY() + interp*vy);
			double dis2 = position.distanceTo(currPoint);
			
			double nx = (currPoint.xCoord - position.xCoord)/dis2;
			double ny = (currPoint.yCoord - position.yCoord)/dis2;
			px[index+j] = (int) Math.round(position.xCoord + nx*arcRadius2);
			py[index+j] = (int) Math.round(position.yCoord + ny*arcRadius2);
		}
		px[index+arcPointCount-1] = end.getX();
		py[index+arcPointCount-1] = end.getY();
		return arcPointCount;
	}
	
	private DoublePoint midpoint(Point2 start, Point2 end)
	{
		return new DoublePoint((start.getX() + end.getX())/2.0,
				(start.getY() + end.getY())/2.0);
	}
	
	@Override
	public void onTouch(TouchEvent e)
	{
		super.onTouch(e);
		// Touches reach the child only when they fall inside the bubble.
		if (contains(e.getCurrentX(), e.getCurrentY()))
			child.onTouch(e);
	}
	
	@Override
	public void draw(Renderer r) 
	{
		r.forEachPoint(shapePath, fillPaint);
		r.forEachPoint(shapePath, strokePaint);
		child.draw(r);
	}

	@Override
	public void setPosition(int x,int y) 
	{
		super.setPosition(x,y);
		child.setPosition(x+margin,y+margin);
		shapePath.handle(x, y);
	}

	@Override
	public void onSizeChanged(int width, int height)
	{
		// The margin between the bubble edge and the child is about a twelfth of the given height;
		// the outer size is then rebuilt from whatever size the child reports.
		int corner = height / 6;
		baseSize = corner;
		margin = corner/2;
		child.setSize(width-margin*2,height-margin*2);
		int outerWidth = child.getWidth() + margin*2;
		int outerHeight = child.getHeight() + margin*2;
		super.onSizeChanged(outerWidth,outerHeight);
		strokeWidth = AppHost.instance.getDisplay().scale(4);
		strokePaint.setLineWidth(strokeWidth);
		Rect2 rect = new Rect2(0,0,outerWidth,outerHeight);
		int rad = outerHeight/6;
		int centerX = outerWidth/2;
		int centerY = outerHeight/2;
		int arrowX = 0;
		int arrowY = 0;
		// The pointer tip lies outside the rectangle by half its height: for direction 1 on a
		// 200x60 bubble it sits at (230, 30).
		switch(direction)
		{
			case 0:
				arrowX = centerX;
				arrowY = -centerY;
				break;
			case 1:
				arrowX = outerWidth + centerY;
				arrowY = centerY;
				break;
			case 2:
				arrowX = centerX;
				arrowY = centerY + outerHeight;
				break;
			case 3:
				arrowX = -centerY;
				arrowY = centerY;
				break;
		}
		
		// The pointer base is centered on the straight part of its side: for 200x60 and direction
		// 1, rad 10 gives a straight length of 40, base width 20 and padding 10, so the base runs
		// from y 20 to y 40.
		int axisLen = (direction % 2==0) ? outerWidth : outerHeight;
		int arrowLen = axisLen - rad*2;
		int arrowWidth = (int) (0.5 * (outerHeight - rad*2));
		int arrowPad = (arrowLen - arrowWidth)/2;
		buildPoints(rect, rad, direction, arrowX, arrowY, arrowPad, arrowWidth,1);
		// Copies only the traced points, so the polygon leaves out the unused tail of the 400-slot
		// buffer.
		int[] finalX = new int[pointCount];
		int[] finalY = new int[pointCount];
		for (int j=0;j < finalX.length; j++)
		{
			finalX[j] = pathX[j];
			finalY[j] = pathY[j];
		}
		shapePath = AppHost.instance.createPolygon(finalX,finalY);
	}
	
	// Traces the rounded outline side by side, inserting the pointer on side m
	public void buildPoints(Rect2 rect,int rad,int m,int arrowX,int arrowY,int arrowPad,int arrowWidth,
			int connStyle)
	{
		// Starting on the left edge below the top-left corner, each pass adds the corner arc
		// ending at center, then the pointer if this is side m, then the straight edge; the fourth
		// edge ends at the starting point, which closes the outline.
		int innerWidth = rect.width-2*rad;
		int innerHeight = rect.height-2*rad;
		Point2 last = new Point2();
		last.x = rect.x;
		last.y = rect.y + rad;
		Point2 center = new Point2();
		center.x = rect.x + rad;
		center.y = rect.y;
		Point2 arrowPoint = new Point2(arrowX,arrowY);
				
		pointCount = 0;
		for (int j=0;j < 4; j++)
		{
			pointCount += appendArcPoints(pathX,pathY,pointCount,last,center,2,false);
			if (j==m)
			{
				Point2 c = null;
				Point2 d = null;
				switch(j)
				{
				case 0:
					c = new Point2(center.x+arrowPad,center.y);
					d = new Point2(c.x+arrowWidth,c.y);
					break;
				case 1:
					c = new Point2(center.x,center.y+arrowPad);
					d = new Point2(c.x,c.y+arrowWidth);
					break;
				case 2:
					c = new Point2(center.x-arrowPad,center.y);
					d = new Point2(c.x-arrowWidth,c.y);
					break;
				case 3:
					c = new Point2(center.x,center.y-arrowPad);
					d = new Point2(c.x,c.y-arrowWidth);
					break;
				}
				pointCount = appendConnector(pathX,pathY,pointCount,c,d,arrowPoint,
						connStyle);
			}
			int nx=0;
			int ny=0;
			switch(j)
			{
			case 0:
				nx = innerWidth;
				break;
			case 1:
				ny = innerHeight;
				break;
			case 2:
				nx = -innerWidth;
				break;
			case 3:
				ny = -innerHeight;
				break;
			}
			pathX[pointCount] = center.x + nx;
			pathY[pointCount++] = center.y + ny;
			last.x = pathX[pointCount-1];
			last.y = pathY[pointCount-1];
			// Moves center to the end of the next corner arc; the last side needs no update.
			switch(j)
			{
			case 0:
				center.x = last.x + rad;
				center.y = last.y + rad;
				break;
			case 1:
				center.x = last.x - rad;
				center.y = last.y + rad;
				break;
			case 2:
				center.x = last.x - rad;
				center.y = last.y - rad;
				break;
			}
		}
	}
	
	
	public int appendConnector(int[] px,int[] py,int pointCount,Point2 a,Point2 b,Point2 c,int connStyle)
	{
		// Style 2 joins base and tip with two 1.5-factor arcs whose sides depend on whether the
		// angle at b is acute; any other style adds the three straight vertices a, tip, b.
		if (connStyle==2)
		{
			boolean valence = angleBetween(b,a,c) < Math.PI/2.0;
			pointCount += appendArcPoints(px,py,pointCount,a,c,1.5,valence);
			pointCount += appendArcPoints(px,py,pointCount,c,b,1.5,!valence);
		}
		else
		{
			px[pointCount] = a.x;
			py[pointCount] = a.y;
			pointCount++;
			px[pointCount] = c.x;
			py[pointCount] = c.y;
			pointCount++;
			py[pointCount] = b.y;
			px[pointCount] = b.x;
			pointCount++;
		}
		return pointCount;
	}
		
	public double angleBetween(Point2 a,Point2 b,Point2 c)
	{
		DoublePoint ab = vectorBetween(a,b);
		DoublePoint ac = vectorBetween(a,c);
		
		double dp = dotProduct(ab,ac);
		double d1 = ab.xCoord*ab.xCoord + ab.yCoord*ab.yCoord;
		double d2 = ac.xCoord*ac.xCoord + ac.yCoord*ac.yCoord;
		
		d1 = Math.sqrt(d1);
		d2 = Math.sqrt(d2);
		
		// Returns a right angle when either vector has zero length, instead of dividing by zero.
		double radianAngle = ((d1*d2)!=0) ? Math.acos(dp/(d1*d2)) : Math.acos(0);
		return radianAngle;
	}
	
	public double dotProduct(DoublePoint ab,DoublePoint ac)
	{
		return ab.xCoord*ac.xCoord + ab.yCoord*ac.yCoord;
	}
	
	public DoublePoint vectorBetween(Point2 a,Point2 b)
	{
		return new DoublePoint(b.x-a.x,b.y-a.y);
	}
	
	public final void setChild(Component child)
	{
		this.child = child;
	}
	
	public void setDirection(int direction)
	{
		this.direction = direction;
	}
	
	
	class DoublePoint
	{
		double xCoord;
		double yCoord;
		
		public DoublePoint(double x,double y)
		{
			xCoord = x;
			yCoord = y;
		}
		
		public double distanceTo(DoublePoint other)
		{
			return Math.sqrt(Math.pow(this.xCoord-other.xCoord,2) 
					+ Math.pow(this.yCoord-other.yCoord,2));
		}
		
		@Override
		public String toString()
		{
			return "DoublePoint [x="+xCoord+", y="+yCoord+"]";
		}
	}
	

}
