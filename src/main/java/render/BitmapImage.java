package render;

import app.graphics.Bitmap2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 An image over an Android Bitmap. When the bitmap is mutable it can also be drawn onto, as a
 renderer. getPixels gives a copy of the pixels to change; update writes that copy back.
 */

public class BitmapImage extends CanvasPainter implements Bitmap2 {

	public BitmapImage( Bitmap bitmap ) {
		setBitmap( bitmap );
	}

	public BitmapImage( int width, int height ) {
		this( Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 ) );
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap( Bitmap bitmap ) {
		this.bitmap = bitmap;
		pixels = null;
		if ( bitmap.isMutable() ) {
			setCanvas( new Canvas( bitmap ) );
		}
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Row by row, width × height ARGB values. The same array is returned until clear, setBitmap
	 * or drawTo, so changes to it last until update.
	 */
	@Override
	public int[] getPixels() {
		if ( pixels == null ) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			pixels = new int[w * h];
			bitmap.getPixels( pixels, 0, w, 0, 0, w, h );
		}
		return pixels;
	}

	/**
	 * Forgets the pixel copy, so the next getPixels reads the bitmap again.
	 */
	@Override
	public void clear() {
		pixels = null;
	}

	@Override
	public void update() {
		if ( pixels != null && bitmap.isMutable() ) {
			int w = bitmap.getWidth();
			bitmap.setPixels( pixels, 0, w, 0, 0, w, bitmap.getHeight() );
		}
	}

	/**
	 * Draws the given image over the whole of this one, scaled to fit; filter smooths the scaling.
	 */
	@Override
	public void drawTo( Bitmap2 image, boolean filter ) {
		Bitmap source = ((BitmapImage) image).getBitmap();
		Paint paint = new Paint();
		paint.setFilterBitmap( filter );
		new Canvas( bitmap ).drawBitmap( source, null, new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight() ), paint );
		pixels = null;
	}

	private Bitmap bitmap;
	private int[] pixels;
}
