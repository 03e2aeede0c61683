/*
 * Shared drawing logic for renderers, built on primitive calls such as drawText, drawRect,
 * drawImageAt and clipRect that subclasses supply. It lays out letter runs, draws outlined text by
 * stamping four diagonal copies beneath the real one, and derives alignment and underline
 * positions from a Canvas2's font size and alignment. It also draws dashes and tiled images.
 * images, colorCycle, offsets and justified are set beforehand and steer drawJustifiedText.
 */
package app.graphics;

import app.advert.ColorName;

abstract public class AbstractRenderer implements Renderer {

	protected Bitmap2[] images;

	protected Color[] colorCycle;

	protected int[] offsets;

	protected boolean justified = false;

	private int shiftRight(int i, int increment) {
		return i + increment;
	}

	private int shiftUp(int i, int increment) {
		return i - increment;
	}

	private int shiftDown(int i, int increment) {
		return i + increment;
	}

	private int shiftLeft(int i, int increment) {
		return i - increment;
	}

	public void drawJustifiedText(String text, int x, int y, int spaceWidth, int wordGap, Canvas2 justBg,
			Canvas2 regularBg) {
		Color color;
		int overallWidth = 0;
		Color savedColor;
		int textWidth = 0;
		int xx = 0;
		// The first pass sums the run's total width so it can be centred on x. images is indexed
		// by character position, so it needs a slot at every letter's index.
		if (this.images != null) {
			savedColor = (color = justBg.getColor());
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) != ' ' && text.charAt(i) != '-')
					overallWidth += this.images[i].getWidth() + spaceWidth;
				else
					overallWidth += wordGap;
			}
		} else if (this.justified) {
			savedColor = justBg.getColor();
			color = regularBg.getColor();
			// Letters are drawn in white over boxes; colours of both canvases are restored at the
			// end.
			justBg.setColor(ColorName.WHITE);
			int letterCount = 0;
			int j = 1;
			for (int i = 0; i < text.length(); i++) {
				String s = text.substring(i, i + 1);
				int w = justBg.getTextWidth(s);
				if (s.equals(" ") || s.equals("-"))
					j++;
				else
					letterCount++;
				textWidth = Math.max(textWidth, w);
			}

			// Every letter gets the same square cell: widest letter plus 10 percent. A widest
			// letter of 10 gives a cell of 11, so three letters and one gap total
			// (11+spaceWidth)*3-spaceWidth+wordGap.
			xx = textWidth + (int) ((double) textWidth * 0.10000000000000001D);
			overallWidth = (xx + spaceWidth) * letterCount - spaceWidth + (j - 1) * wordGap;
		} else {
			savedColor = (color = justBg.getColor());
			for (int i = 0; i < text.length(); i++) {
				String s = text.substring(i, i + 1);
				int w = justBg.getTextWidth(s);
				if (s.equals(" ") || s.equals("-"))
					overallWidth += wordGap;
				else
					overallWidth += w + spaceWidth;
			}

		}
		int counter = 0;
		int clone = x - overallWidth / 2;
		for (int i = 0; i < text.length(); i++) {
			String s = text.substring(i, i + 1);
			int w;
			if (this.justified)
				w = xx;
			else
				w = justBg.getTextWidth(s);
			if (s.equals(" ") || s.equals("-")) {
				clone += wordGap;
			} else {
				int jj = y;
				// counter counts only drawn letters, so offsets and colours cycle per letter, not
				// per character.
				if (this.offsets != null)
					jj += this.offsets[counter % this.offsets.length];
				if (this.colorCycle != null)
					if (this.justified)
						regularBg.setColor(this.colorCycle[counter % this.colorCycle.length]);
					else
						justBg.setColor(this.colorCycle[counter % this.colorCycle.length]);
				if (this.images != null) {
					Bitmap2 egImage = this.images[i];
					w = egImage.getWidth();
					// The image is centred vertically on the letter's y.
					drawImageAt(egImage, clone, jj - egImage.getHeight() / 2);
				} else {
					if (this.justified)
						drawRoundedRect(clone, jj - xx / 2, xx, xx, xx / 8, xx / 8);
					drawText(s, (w + spaceWidth) / 2 + clone, jj, justBg);
				}
				clone += w + spaceWidth;
				counter++;
			}
		}
		if (this.justified) {
			regularBg.setColor(color);
			justBg.setColor(savedColor);
		} else {
			justBg.setColor(savedColor);
		}
	}

	public void setJustified(boolean v) {
		this.justified = v;
	}

	public void drawOutlinedString(String text, int x, int y) {
		Canvas2 canvas2 = getCanvas();
		if (canvas2.getOutlineColor() == null) {
			drawPlainText(text, x, y);
			return;
		}
		Color color = canvas2.getColor();
		canvas2.setColor(canvas2.getOutlineColor());

		// The final copy is in the saved colour, drawn last so it covers the outline.
		drawPlainText(text, shiftLeft(x, 1), shiftUp(y, 1));

		drawPlainText(text, shiftLeft(x, 1), shiftDown(y, 1));

		drawPlainText(text, shiftRight(x, 1), shiftUp(y, 1));

		drawPlainText(text, shiftRight(x, 1), shiftDown(y, 1));
		canvas2.setColor(color);
		drawPlainText(text, x, y);
	}

	protected int alignX(int x, String text, Canvas2 canvas2) {
		int i = 0;
		if (canvas2.getHorizontalAlign() == Placement.CENTER)
			i = canvas2.getTextWidth(text) / 2;
		else if (canvas2.getHorizontalAlign() == Placement.RIGHT)
			i = canvas2.getTextWidth(text);
		else
			return x;
		return x - i;
	}

	protected int adjustTop(int y, Canvas2 canvas2) {
		// Truncated: size 16 moves up 6.
		return y - (int) ((double) canvas2.getFontSize() * 0.375D);
	}

	protected int adjustBottom(int y, Canvas2 canvas2) {
		// Truncated: size 16 moves down 1, and sizes under 10 move nothing.
		return y + (int) ((double) canvas2.getFontSize() * 0.10000000000000001D);
	}

	protected int verticalOffset(int y, Canvas2 canvas2) {
		int i = 0;
		// Rounded: size 12 adds 5 for CENTER or 9 for TOP.
		if (canvas2.getVerticalAlign() == Placement.CENTER)
			i = (int) Math.round((double) canvas2.getFontSize() * 0.375D);
		else if (canvas2.getVerticalAlign() == Placement.TOP)
			i = (int) Math.round((double) canvas2.getFontSize() * 0.72D);
		else
			return y;
		return y + i;
	}

	protected void drawUnderline(String string, int x, int y, Canvas2 canvas2) {
		int width = canvas2.getTextWidth(string);
		// Bar at least 2 pixels thick, centred on the adjustTop point and drawn in the shadow
		// colour when one is set.
		int height = Math.max(2, (int) ((double) canvas2.getFontSize() * 0.14999999999999999D));
		y = adjustTop(y, canvas2);
		if (canvas2.getShadowColor() != null) {
			Color col = canvas2.getColor();
			canvas2.setColor(canvas2.getShadowColor());
			drawRect(x, y - height / 2, width, height, canvas2);
			canvas2.setColor(col);
		} else {
			drawRect(x, y - height / 2, width, height, canvas2);
		}
	}

	protected void drawThinUnderline(String string, int x, int y, Canvas2 canvas2) {
		int width = canvas2.getTextWidth(string);
		y = adjustBottom(y, canvas2);
		drawRect(x, y, width, 1, canvas2);
	}

	public void drawVerticalDashes(int x, int y, int height, int length, int size, Canvas2 canvas2) {
		// Length splits into 2*size+1 equal units with dashes on the odd ones and the remainder
		// shared between both ends: length 50 with 3 dashes gives 7-long dashes at 7, 21 and 35.
		int spaceSize = (2 * size + 1);
		int dashSize = length / spaceSize;
		int offset = (length - dashSize * spaceSize) / 2 + dashSize;
		x -= height / 2;
		for (int i = 0; i < size; i++) {
			drawRect(x, y + offset, height, dashSize, canvas2);
			offset += 2 * dashSize;
		}
	}

	public void drawHorizontalDashes(int x, int y, int width, int length, int size, Canvas2 canvas2) {
		int spaceSize = (2 * size + 1);
		int dashSize = length / spaceSize;
		int offset = (length - dashSize * spaceSize) / 2 + dashSize;
		y -= width / 2;
		for (int i = 0; i < size; i++) {
			drawRect(x + offset, y, dashSize, width, canvas2);
			offset += 2 * dashSize;
		}

	}

	@Override
	public void drawOutlinedText(String text, int x, int y, Canvas2 canvas2) {
		if (canvas2.getOutlineColor() == null) {
			drawText(text, x, y, canvas2);
		} else {
			Color color = canvas2.getColor();
			canvas2.setColor(canvas2.getOutlineColor());

			drawText(text, shiftLeft(x, 1), shiftUp(y, 1), canvas2);

			drawText(text, shiftLeft(x, 1), shiftDown(y, 1), canvas2);

			drawText(text, shiftRight(x, 1), shiftUp(y, 1), canvas2);

			drawText(text, shiftRight(x, 1), shiftDown(y, 1), canvas2);
			canvas2.setColor(color);
			drawText(text, x, y, canvas2);
		}
	}

	public void drawTiledImage(Bitmap2 bitmap, int x, int y, int width, int height, Canvas2 canvas2) {
		int imgWidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();
		// Whole tiles rounded up: width 100 with a 30-wide image needs 4 columns, and the last is
		// cut by the clip, which end closes.
		int widthTimes = (int) Math.ceil((double) width / (double) imgWidth);
		int heightTimes = (int) Math.ceil((double) height / (double) imgHeight);
		clipRect(x, y, width, height);
		for (int xx = 0; xx < widthTimes; xx++)
			for (int yy = 0; yy < heightTimes; yy++)
				drawImageAt(bitmap, xx * imgWidth + x, yy * imgHeight + y);

		end();
	}

	public void setImages(Bitmap2[] bitmap2s) {
		this.images = bitmap2s;
	}

	public void setColors(Color[] colors) {
		this.colorCycle = colors;
	}
}
