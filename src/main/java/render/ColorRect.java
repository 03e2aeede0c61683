package render;

import app.graphics.Color;

/**
 A colour given as alpha, red, green and blue, each 0 to 255.
 */

public class ColorRect implements Color {

	public ColorRect( int alpha, int red, int green, int blue ) {
		this.alpha = alpha;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	@Override
	public int alpha() {
		return alpha;
	}

	@Override
	public int red() {
		return red;
	}

	@Override
	public int green() {
		return green;
	}

	@Override
	public int blue() {
		return blue;
	}

	private final int alpha, red, green, blue;
}
