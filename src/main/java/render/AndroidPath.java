package render;

import app.graphics.PointHandler;

import android.graphics.Path;

/**
 A closed polygon through the given points, as an Android Path.
 */

public class AndroidPath implements PointHandler {

	public AndroidPath( int[] xs, int[] ys ) {
		path.moveTo( xs[0], ys[0] );
		for ( int i = 1; i < xs.length; i++ ) {
			path.lineTo( xs[i], ys[i] );
		}
		path.close();
	}

	public Path getPath() {
		return path;
	}

	/**
	 * Moves the polygon so that its own origin sits at (x, y). Calling it again moves it from the
	 * first position, not by a further (x, y).
	 */
	@Override
	public void handle( int x, int y ) {
		path.offset( x - offsetX, y - offsetY );
		offsetX = x;
		offsetY = y;
	}

	private Path path = new Path();
	private int offsetX, offsetY;
}
