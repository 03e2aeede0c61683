/*
 * Base canvas that keeps drawing state in plain fields and measures text through a width cache
 * shared by all instances. getTextWidth checks the cache for NORMAL-style text, falls back to the
 * subclass's computeTextWidth and stores the result through cacheWidth. Each cached text keeps a
 * table of widths indexed by font size minus a base, and the table grows as other sizes are seen.
 * scaleColor is a standalone helper that multiplies a colour's channels and keeps the result
 * within range.
 */
package app.graphics;

import app.advert.AppHost;
import app.advert.ColorName;

import java.util.HashMap;

abstract public class AbstractCanvas implements Canvas2 {
	/**
	 * Maps text to its WidthCache; every read and write locks this map.
	 */
	private static HashMap widthCache = new HashMap();

	static public void clearCache() {
		synchronized (widthCache) {
			widthCache.clear();
		}
	}

	public static Color scaleColor(Color color, double degree) {
		double red = (double) color.red() * degree;
		double green = (double) color.green() * degree;
		double blue = (double) color.blue() * degree;
		double max = Math.max(Math.max(red, green), blue);
		// Below the limit the scaled channels are used as they are, truncated.
		if (max <= 255.999D) {
			return AppHost.instance.createRect(color.alpha(), (int) (red), (int) (green), (int) (blue));
		}
		double sum = red + green + blue;
		// A sum at or above three full channels can only be white.
		if (sum >= 767.997D) {
			return ColorName.WHITE;
		}

		// Maps the largest channel to 255.999 while keeping the channel sum: (200,100,50) scaled
		// by 1.5 gives (300,150,75), factor 0.648 and offset 61.6, so the result is (255,158,110).
		double factor = (767.997D - sum) / (3D * max - sum);
		double offset = 255.999D - max * factor;

		return AppHost.instance.createRect(color.alpha(), (int) (offset + factor * red), (int) (offset + factor * green),
				(int) (offset + factor * blue));
	}

	public void cacheWidth(String string, int textSz) {
		synchronized (widthCache) {
			// The local name shadows the static map, so the map is reached through the class name.
			WidthCache widthCache = (WidthCache) AbstractCanvas.widthCache.get(string);
			if (widthCache == null) {
				// A new table covers 20 sizes starting ten below the current one, with base never
				// below 1: size 12 gives base 2, which covers 2 to 21.
				int base = fontSize - 10;
				if (base < 1)
					base = 1;
				widthCache = new WidthCache(base);
				AbstractCanvas.widthCache.put(string, widthCache);
			} else {
				int idx = this.fontSize - widthCache.base;
				if (idx < 0 || idx >= widthCache.widths.length) {
					// grow the table so that it covers the current font size
					int append, offset, newBase;
					if (idx < 0) {
						// Prepends slots down to ten below the size, capped so base stays at least
						// 1: base 20 and size 8 prepend 19 slots, so base becomes 1 and the index
						// is 7.
						append = widthCache.base - fontSize + 10;
						if (append > widthCache.base - 1)
							append = widthCache.base - 1;
						newBase = widthCache.base - append;
						offset = widthCache.base - newBase;
					} else {
						// Appends slots up to ten past the size: base 2 with 20 slots and size 30
						// appends 18, giving 38 slots and index 28.
						append = idx - widthCache.widths.length + 10;
						offset = 0;
						newBase = widthCache.base;
					}

					int newWidths[] = new int[widthCache.widths.length + append];
					System.arraycopy(widthCache.widths, 0, newWidths, offset, widthCache.widths.length);

					widthCache.widths = newWidths;
					widthCache.base = newBase;
				}
			}
			int i = this.fontSize - widthCache.base;
			// Still out of range only for sizes below 1, which the base floor cannot reach; the
			// width is then printed instead of stored.
			if (i < 0 || i >= widthCache.widths.length)
				System.out.println("saveWidthRequired: Cannot save width, index is " + i + ", length is: "
						+ widthCache.widths.length + ", text is: '" + string + "', textSz is: " + this.fontSize + "");
			else
				widthCache.widths[i] = textSz;
		}
	}

	protected boolean antialias;

	protected boolean bold;

	private class WidthCache {

		int[] widths;
		int base;

		WidthCache(int i) {
			this.base = i;
			this.widths = new int[20];
		}
	}
	protected int fontSize = 12;

	protected Color outlineColor = ColorName.OUTLINE;

	protected Placement horizontalAlign = Placement.LEFT;

	protected Placement verticalAlign = Placement.BOTTOM;

	protected boolean underline;

	protected Color shadowColor;

	protected PaintStyle paintStyle = PaintStyle.FILL;

	/**
	 * Reads AppHost.instance while the canvas is constructed.
	 */
	protected int lineWidth = AppHost.instance.getDisplay().scale(1);

	protected boolean clipEnabled = true;

	protected LineStyle lineStyle = LineStyle.SOLID;

	protected FontStyle fontStyle = FontStyle.NORMAL;

	public PaintStyle getPaintStyle() {
		return this.paintStyle;
	}

	public Placement getVerticalAlign() {
		return this.verticalAlign;
	}

	public void setLineWidth(int i) {
		this.lineWidth = i;
	}

	public abstract int computeTextWidth(String str);

	public int getTextWidth(String text) {
		// Returns zero for null or empty text and for non-positive sizes, without touching the
		// cache.
		if (text == null || text.length() == 0 || this.fontSize <= 0) {
			return 0;
		}
		if (this.fontStyle == FontStyle.NORMAL) {
			synchronized (AbstractCanvas.widthCache) {
				int i;
				WidthCache widthCache = (WidthCache) AbstractCanvas.widthCache.get(text);
				// A stored 0 counts as missing, since new and grown tables start zeroed.
				if (widthCache != null && (i = this.fontSize - widthCache.base) >= 0 && i < widthCache.widths.length
						&& widthCache.widths[i] > 0) {
					return widthCache.widths[i];
				}
			}
		}
		int textWidth = computeTextWidth(text);
		if (this.fontStyle == FontStyle.NORMAL) {
			cacheWidth(text, textWidth);
		}
		return textWidth;
	}

	public void setShadowColor(Color color) {
		this.shadowColor = color;
	}

	public final void setClipEnabled(boolean clipEnabled) {
		this.clipEnabled = clipEnabled;
	}

	public void setFontSize(int i) {
		this.fontSize = i;
	}

	public void setVerticalAlign(Placement placement) {
		this.verticalAlign = placement;
	}

	public void setOutlineColor(Color color) {
		this.outlineColor = color;
	}

	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	public void setPaintStyle(PaintStyle paintStyle) {
		this.paintStyle = paintStyle;
	}

	public final boolean isAntialias() {
		return this.antialias;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setHorizontalAlign(Placement placement) {
		this.horizontalAlign = placement;
	}

	public Color getOutlineColor() {
		return this.outlineColor;
	}

	public boolean isBold() {
		return this.bold;
	}

	public FontStyle getFontStyle() {
		return this.fontStyle;
	}

	public int getFontSize() {
		return this.fontSize;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public boolean isUnderline() {
		return this.underline;
	}

	public Placement getHorizontalAlign() {
		return this.horizontalAlign;
	}

	public Color getShadowColor() {
		return this.shadowColor;
	}

	public int getLineWidth() {
		return this.lineWidth;
	}

	public LineStyle getLineStyle() {
		return this.lineStyle;
	}

	public final void setAntialias(boolean antialias) {
		this.antialias = antialias;
	}

	public void setFontStyle(FontStyle fontStyle) {
		this.fontStyle = fontStyle;
	}

	public final boolean isClipEnabled() {
		return this.clipEnabled;
	}

}
