package render;

import app.advert.AppHost;
import app.graphics.AbstractCanvas;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.LineStyle;
import app.graphics.PaintStyle;

import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

/**
 The Android side of a drawing state: every setter is copied at once onto one Paint, which the
 painter draws with.
 */

public class PaintState extends AbstractCanvas {

	public PaintState() {
		paint.setTextSize( fontSize );
		paint.setStrokeWidth( lineWidth );
		paint.setStyle( Paint.Style.FILL );
		paint.setTypeface( Typeface.DEFAULT );
	}

	public Paint getPaint() {
		return paint;
	}

	/**
	 * The painter underlines underlined and anti-aliased text starting at the x it passes on, so
	 * such text is placed by its measured width rather than by the paint's own alignment.
	 */
	public boolean isAlignFixed() {
		return underline || antialias;
	}

	@Override
	public int computeTextWidth( String text ) {
		return (int) Math.ceil( paint.measureText( text ) );
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor( Color color ) {
		this.color = color;
		if ( color != null ) {
			paint.setColor( argb( color ) );
		}
	}

	/**
	 * Fills with a linear gradient from color1 at (x1, y1) to color2 at (x2, y2), in screen
	 * coordinates, until flush.
	 */
	@Override
	public void drawGradientRect( Color color1, int x1, int y1, Color color2, int x2, int y2 ) {
		paint.setShader( new LinearGradient( x1, y1, x2, y2, argb( color1 ), argb( color2 ), Shader.TileMode.CLAMP ) );
	}

	/**
	 * Drops the gradient, so the plain colour paints again.
	 */
	@Override
	public void flush() {
		paint.setShader( null );
	}

	/**
	 * null gives the default family.
	 */
	@Override
	public void setFontName( String name ) {
		fontName = name;
		updateTypeface();
	}

	@Override
	public void setFontSize( int size ) {
		super.setFontSize( size );
		paint.setTextSize( size );
	}

	@Override
	public void setFontStyle( FontStyle style ) {
		super.setFontStyle( style );
		updateTypeface();
	}

	@Override
	public void setBold( boolean bold ) {
		super.setBold( bold );
		paint.setFakeBoldText( bold );
	}

	@Override
	public void setPaintStyle( PaintStyle style ) {
		super.setPaintStyle( style );
		paint.setStyle( style == PaintStyle.FILL ? Paint.Style.FILL : Paint.Style.STROKE );
	}

	@Override
	public void setLineWidth( int width ) {
		super.setLineWidth( width );
		paint.setStrokeWidth( width );
		updateDashes();
	}

	@Override
	public void setLineStyle( LineStyle style ) {
		super.setLineStyle( style );
		updateDashes();
	}

	private void updateTypeface() {
		int style = fontStyle == FontStyle.BOLD ? Typeface.BOLD : fontStyle == FontStyle.ITALIC ? Typeface.ITALIC : Typeface.NORMAL;
		if ( fontName == null ) {
			paint.setTypeface( Typeface.defaultFromStyle( style ) );
		} else {
			paint.setTypeface( ((AndroidFontProvider) AppHost.instance.loadFont( fontName )).getTypeface( fontName, style ) );
		}
	}

	/**
	 * Dots are one line width long and dashes four, each followed by a gap of two line widths.
	 */
	private void updateDashes() {
		float w = Math.max( 1, lineWidth );
		if ( lineStyle == LineStyle.DOTTED ) {
			paint.setPathEffect( new DashPathEffect( new float[] { w, 2 * w }, 0 ) );
		} else if ( lineStyle == LineStyle.DASHED ) {
			paint.setPathEffect( new DashPathEffect( new float[] { 4 * w, 2 * w }, 0 ) );
		} else {
			paint.setPathEffect( null );
		}
	}

	private static int argb( Color c ) {
		return android.graphics.Color.argb( c.alpha(), c.red(), c.green(), c.blue() );
	}

	private Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
	private Color color;
	private String fontName;
}
