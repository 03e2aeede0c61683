/*
 * Translates the abstract renderer calls into Android Canvas drawing, taking paints from three
 * bound PaintState objects: the stroke state from applyStyle, the fill state from bindCanvas and
 * the text state from setCanvas(Canvas2), while methods given an explicit Canvas2 use that state's
 * paint instead. The Android canvas must be set with setCanvas(Canvas) before anything is drawn.
 * begin and clipRect each push a canvas save, and end or reset each pop one, so every save needs
 * its own restore. Reusable Rect and RectF fields are refilled on each call, and setAlpha picks
 * the paint used for bitmaps.
 */
package render;

import app.android.KindleDetector;
import app.graphics.AbstractRenderer;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.LineStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.PointHandler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 Draws onto an Android Canvas using the paints of the bound fill, stroke and text states.
 */

public abstract class CanvasPainter extends AbstractRenderer  {

	@Override
	public void begin() {
		// Saves the matrix and clip so that end can undo rotations and clips made in between.
		canvas.save();
	}
	
	@Override
	public void clipRect( int x, int y, int w, int h ) {
		// The save lets a later restore drop this clip; Android clipRect takes right and bottom
		// edges, so width and height are added to the origin.
		canvas.save();
		canvas.clipRect( x, y, x + w, y + h );
	}
	
	@Override
	public void applyStyle( Canvas2 style ) {
		strokeState   	  = (   PaintState) style;
		// A stroke of odd width is shifted by half a pixel so it covers whole pixels: width 1
		// gives 0.5 and width 2 gives 0. This shift is applied whatever halfPixelAdjust says.
		strokeOffset 	  = (style.getLineWidth() % 2) == 1 ? 0.5f : 0.0f;
		strokePaint   	  =   strokeState.getPaint();
		strokePaint.setAntiAlias( false );
	}

	@Override
	public void bindCanvas( Canvas2 gc ) {
		fillState 	     = (PaintState) gc;
		fillPaint        = fillState.getPaint();
		fillPaint.setAntiAlias( false );
	}
	
	@Override
	public void setCanvas( Canvas2 gc ) {
		textState        = (PaintState) gc;
		textPaint        = textState.getPaint();
	}
	
	@Override
	public Canvas2 getCanvas() {
		// Returns the text state bound by setCanvas(Canvas2), not the stroke or fill state.
		return textState;
	}
	
	@Override
	public void drawImage( Bitmap2 img, int x2, int y2, int width, int height ) {
		Bitmap bmap = ((BitmapImage) img).getBitmap();
		// The whole bitmap is the source and is scaled into the target, so a 50x20 bitmap drawn
		// with width 100 and height 40 is doubled in both directions.
		srcRect.left = 0;
		srcRect.top  = 0;
		srcRect.right = bmap.getWidth();
		srcRect.bottom = bmap.getHeight();
		dstRect.left = x2;
		dstRect.top = y2;
		dstRect.right = x2 + width;
		dstRect.bottom = y2 + height;
		// layerPaint is null at full opacity, so the bitmap is drawn without a paint; otherwise it
		// carries the alpha from setAlpha.
		canvas.drawBitmap( bmap, srcRect, dstRect, layerPaint );
	}
	
	@Override
	public void drawImageAt( Bitmap2 img, int x2, int y2 ) {
		canvas.drawBitmap( ((BitmapImage) img).getBitmap(), x2, y2, layerPaint );
	}
	
	@Override
	public void drawSprite( Bitmap2 img, int x1, int y1, int x2, int y2, int sprX, int sprY, int sprW, int sprH ) {
		Bitmap bmap = ((BitmapImage) img).getBitmap();
		// The source is the sprW by sprH cell at sprX, sprY; x2 and y2 act as the target width and
		// height added to x1 and y1.
		srcRect.left = sprX;
		srcRect.top = sprY;
		srcRect.right = sprX + sprW;
		srcRect.bottom = sprY + sprH;
		dstRect.left = x1;
		dstRect.top = y1;
		dstRect.right = x1 + x2;
		dstRect.bottom = y1 + y2;
		canvas.drawBitmap( bmap, srcRect, dstRect, layerPaint );
	}
	
	@Override
	public void fillRectangle( int dx, int dy, int dw, int dh ) {
		canvas.drawRect( dx, dy, dx + dw, dy + dh, fillPaint );
	}
	
	@Override public void drawRoundedRectF( float x, float y, float width, float height, float startAngle, float sweepAngle, Canvas2 gc ) {
		Paint paint1 = ((PaintState) gc).getPaint();
		
		scratchRect.left = x;
		scratchRect.top = y;
		scratchRect.right = x + width;
		scratchRect.bottom = y + height;
		// Draws a wedge of the oval inscribed in the rectangle, closed through its centre; the
		// angles are truncated to whole degrees, so 45.9 becomes 45.
		canvas.drawArc( scratchRect, (int) startAngle, (int) sweepAngle, true, paint1 );
	}
	
	@Override
	public void drawRectF( float x, float y, float width, float height, Canvas2 gc ) {
		scratchRect.left = x;
		scratchRect.top = y;
		scratchRect.right = x + width;
		scratchRect.bottom = y + height;
		// Draws the oval inscribed in the given rectangle with the passed state's paint.
		canvas.drawOval( scratchRect, ((PaintState) gc).getPaint() );
	}
	
	@Override public void drawGradientBox( int dx1, int dy1, int lw, int lh, int arcW, int arcH, Canvas2 gc ) {
		float atten2 = 0.0f;
		// The half-pixel shift applies only when halfPixelAdjust is on and the state's line width
		// is odd.
		if ( halfPixelAdjust && (gc.getLineWidth() % 2) == 1 ) {	
			atten2 = 0.5f;
		}
		scratchRect.left = dx1 + atten2;
		scratchRect.top = dy1 + atten2;
		scratchRect.right = dx1 + lw + atten2;
		scratchRect.bottom = dy1 + lh + atten2;
		canvas.drawRoundRect( scratchRect, arcW, arcH, ((PaintState) gc).getPaint() );
	}
	
	@Override
	public void drawLine( int dx1, int dy1, int lw, int lh ) {
		// Drawn as a rectangle with the stroke paint and shifted by the strokeOffset computed in
		// applyStyle.
		canvas.drawRect( dx1 + strokeOffset, dy1 + strokeOffset, dx1 + lw + strokeOffset, dy1 + lh + strokeOffset, strokePaint );
	}
	
	@Override
	public void drawRoundedRect( int dx2, int dy2, int lw, int lh, int arcW, int arcH ) {
		scratchRect.left = dx2;
		scratchRect.top = dy2;
		scratchRect.right = dx2 + lw;
		scratchRect.bottom = dy2 + lh;
		// Uses the fill paint and no half-pixel shift.
		canvas.drawRoundRect( scratchRect, arcW, arcH, fillPaint );
	}
	
	@Override
	public void drawOval( int dx2, int dy2, int lw, int lh, int arcW, int arcH ) {
		// The stroke width is a float, so only exact odd values such as 1.0 or 3.0 get the shift;
		// 1.5 gives 1.5 % 2 = 1.5 and no shift.
		float atten3 = halfPixelAdjust && strokePaint.getStrokeWidth() % 2 == 1 ? 0.5f : 0.0f;
		scratchRect.left = dx2 + atten3;
		scratchRect.top = dy2 + atten3;
		scratchRect.right = dx2 + lw + atten3;
		scratchRect.bottom = dy2 + lh + atten3;
		canvas.drawRoundRect( scratchRect, arcW, arcH, strokePaint );
	}
	
	@Override
	public void drawRect( int dx2, int dy2, int lw, int lh, Canvas2 gc ) {
		Paint paint = ((PaintState) gc).getPaint();
		if ( gc.getPaintStyle() == PaintStyle.FILL ) {
			canvas.drawRect( dx2, dy2, dx2 + lw, dy2 + lh, paint );
		} else { // outlines with an odd line width are shifted by half a pixel
			float atten1 = (gc.getLineWidth() % 2) == 1 ? 0.5f : 0.0f;
			canvas.drawRect( dx2 + atten1, dy2 + atten1, dx2 + lw + atten1, dy2 + lh + atten1, paint );
		}
	}
	
	@Override
	public void fillRect( int dx1, int dy1, int x2, int y2, Canvas2 gc ) {
		// Draws a line from (dx1, dy1) to (x2, y2), which are end points, not a width and height.
		float atten4 = (gc.getLineWidth() % 2) == 1 ? 0.5f : 0.0f;
		// Non-solid line styles go through a new Path with no half-pixel shift.
		if ( gc.getLineStyle() != LineStyle.SOLID ) {
			Path pen = new Path();
			pen.moveTo( dx1, dy1 );
			pen.lineTo( x2, y2 );
			canvas.drawPath( pen, ((PaintState) gc).getPaint() );
		} else {
			// Solid lines are shifted by half a pixel at odd widths, regardless of
			// halfPixelAdjust.
			canvas.drawLine( dx1 + atten4, dy1 + atten4, x2 + atten4, y2 + atten4, ((PaintState) gc).getPaint() );
		}
	}
	
	@Override
	public void forEachPoint( PointHandler points, Canvas2 gc ) {
		// The handler must be an AndroidPath, and its whole path is drawn in one call.
		canvas.drawPath( ((AndroidPath) points).getPath(), ((PaintState) gc).getPaint() );
	}
	
	
	
	@Override
	public void drawText( String text, int dx, int dy, Canvas2 gc ) {
		PaintState state = (PaintState) gc;
		Paint paint = state.getPaint();
		// With fixed alignment the x position is always computed through alignX, even for right
		// placement.
		if ( state.isAlignFixed() ) {
			dx = alignX( dx, text, gc );
			dy = verticalOffset( dy, gc );
			canvas.drawText( text, dx, dy, paint );
		} else if ( gc.getHorizontalAlign() == Placement.RIGHT ) {
			// Right placement lets the paint align the text at dx, then restores the paint's
			// previous alignment so later draws with the same paint are unaffected.
			Paint.Align originalAlignment = paint.getTextAlign();
			paint.setTextAlign( Paint.Align.RIGHT );
			dy = verticalOffset( dy, gc );
			canvas.drawText( text, dx, dy, paint );
			paint.setTextAlign( originalAlignment );
		} else {
			dx = alignX( dx, text, gc );
			dy = verticalOffset( dy, gc );
			canvas.drawText( text, dx, dy, paint );
		}
		// The underline uses the adjusted dx and dy. An underlined style gets the normal underline,
		// and only a non-underlined anti-aliased style gets the thin one.
		if ( gc.isUnderline() ) {
			drawUnderline( text, dx, dy, gc );
		} else if ( gc.isAntialias() ) {
			drawThinUnderline( text, dx, dy, gc );
		}
	}
	
	@Override
	public void drawString( String text, int dx, int dy ) {
		// Follows the same steps as drawText but uses the bound text state and paint, so
		// setCanvas(Canvas2) must come first.
		if ( textState.isAlignFixed() ) {
			dx = alignX( dx, text, textState );
			dy = verticalOffset( dy, textState );
			canvas.drawText( text, dx, dy, textPaint );
		} else if ( textState.getHorizontalAlign() == Placement.RIGHT ) {
            Paint.Align originalAlignment = textPaint.getTextAlign();
	        textPaint.setTextAlign( Paint.Align.RIGHT );
	        dy = verticalOffset( dy, textState );
	        canvas.drawText( text, dx, dy, textPaint );
	        textPaint.setTextAlign( originalAlignment );
		} else {
			dx = alignX( dx, text, textState );
			dy = verticalOffset( dy, textState );
			canvas.drawText( text, dx, dy, textPaint );
		}
		if ( textState.isUnderline() ) {
			drawUnderline( text, dx, dy, textState );
		} else if ( textState.isAntialias() ) {
			drawThinUnderline( text, dx, dy, textState );
		}
	}
	
	@Override
	public void drawPlainText( String text, int dx, int dy ) {
 		// Skips alignment, vertical offset and underline; dy goes straight to the canvas as the
 		// baseline.
 		canvas.drawText( text, dx, dy, textPaint );
 	}
 	
 	@Override
 	public void rotate( double angle, double axisX, double axisY ) {
 		float ax = (float) axisX;
      	float ay = (float) axisY;
      	// The angle goes to the canvas in degrees and lasts until the next restore.
      	canvas.rotate( (float) angle, ax, ay );
 	}
 	
 	@Override
 	public void end() {
 		// Pops one save, pairing with begin or clipRect.
 		canvas.restore();
 	}
	
 	@Override
 	public void reset() {
 		// Also pops a single save, the same as end.
 		canvas.restore();
 	}
    
	@Override
	public void setAlpha( double alpha ) {
		// Only exactly 1 clears the layer paint; any other value goes through alphaPaint.
		if ( alpha == 1 ) {
			layerPaint = null;
		} else {
			if ( alphaPaint == null ) {
				// Created once and reused by later calls.
				alphaPaint = new Paint();
			}
			// Scaled by 256, so 0.5 gives 128 and 0.999 gives 255.
			int aval256 = (int)(alpha * 256);
			alphaPaint.setAlpha( aval256 );
			layerPaint = alphaPaint;
		}
	}
	
	public void setCanvas( Canvas canvas ) {
		// Must be set before begin or any draw, since every method draws through this field.
		this.canvas = canvas;
	}
	
	private Canvas canvas;
	/**
	 * Decided once, when the instance is created.
	 */
	private boolean halfPixelAdjust = !KindleDetector.isKindleFire();
	private float strokeOffset;
	private Paint alphaPaint, layerPaint;
	private Paint strokePaint, fillPaint, textPaint;
	private PaintState strokeState, fillState, textState;
	/**
	 * These scratch rectangles are overwritten by each draw call before use.
	 */
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	private RectF scratchRect = new RectF();
}
