/*
 * Loads an image file scaled to the widget's inner area, which is its size minus `totalBorder` on
 * each side, caches the bitmap and draws it centered with an optional one- or two-color stroke
 * border. `onSizeChanged` calls `rescaleImage`, and `draw` hands `cachedImage` to `drawImage`.
 * `setEnabled` reloads the image when a fallback path exists, because `rescaleImage` picks the
 * fallback while the widget is disabled. `rescaleImage` reads `totalBorder`, so a border set after
 * layout only shrinks the image at the next size change or enable switch.
 */
package app.hangman.ui;

import app.advert.AppHost;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PaintStyle;
import app.graphics.Renderer;

public class ImageView3 extends InteractiveWidget
{
	public static int FIT_WIDTH = 1; // scaled to the height, then to the width if it is too wide
	public static int FIT_HEIGHT = 2; // scaled to the width, then to the height if it is too tall
	public static int FIT_NONE = 3; // scaled to the exact size of the container

	/**
	 * `borderWidth` is the outer ring, `secondBorderWidth` the ring inside it, and `totalBorder`
	 * their sum, which insets the image on every side.
	 */
	private boolean borderVisible;
	private int borderWidth, totalBorder, secondBorderWidth;

	protected Bitmap2 cachedImage;
	protected Color primaryBorderColor, secondaryBorderColor;
	private Canvas2 borderPaint;
	private String imagePath, fallbackImagePath;
	private int fitMode = FIT_NONE;

	public ImageView3(Component parent, String imagePath, ClickListener listener)
	{
		super(parent, listener);
		this.imagePath = imagePath;
	}
	
	/**
	 * Scale the image using one of the FIT_* options to fit within the current container.
	 */
	private void rescaleImage()
	{
		// With a 200×100 widget and `totalBorder` 6, the image area is 188×88.
		int w = width - totalBorder * 2;
		int h = height - totalBorder * 2;
		// The fallback image is used only while the widget is disabled and a fallback path was
		// given.
		String imagePath = enabled || fallbackImagePath == null ? this.imagePath : this.fallbackImagePath;
		
		// A reload happens only when nothing is cached or the cached bitmap's size differs from
		// the inner area.
		if (cachedImage == null || w != cachedImage.getWidth() || h != cachedImage.getHeight())
		{			
			if (fitMode == FIT_WIDTH)
			{
				// Loads by height h with -1 as the width, then loads by width w instead if the
				// result is wider than w.
				cachedImage = AppHost.instance.loadImageFile(imagePath, -1, h);
				
				if (w > 0 && cachedImage.getWidth() > w)
				{
					cachedImage = AppHost.instance.loadImageFile(imagePath, w, -1);
				}
			}
			else if (fitMode == FIT_HEIGHT)
			{
				cachedImage = AppHost.instance.loadImageFile(imagePath, w, -1);

				if (h > 0 && cachedImage.getHeight() > h)
				{
					cachedImage = AppHost.instance.loadImageFile(imagePath, -1, h);
				}
			}
			else
			{
				cachedImage = AppHost.instance.loadImageFile(imagePath, w, h);
			}	
		}
	}
	
	private void initBorderPaint()
	{
		borderPaint = AppHost.instance.createPaint();
		borderPaint.setPaintStyle(PaintStyle.STROKE);
	}

	public void drawImage(Renderer renderer, Bitmap2 img)
	{
		if (imagePath.equals("base/back.png"))
		{
			System.out.print("");
		}
		
		super.draw(renderer);
		
		int imgWidth = img.getWidth();
		int imgHeight = img.getHeight();
		// A narrower image is centered, so an 80-pixel image in a 100-pixel widget gets offset 10;
		// a wider one starts at the left edge.
		int offsetX = imgWidth < width ? (width - imgWidth) / 2 : 0;
		int offsetY = imgHeight < height ? (height - imgHeight) / 2 : 0;
		renderer.drawImageAt(img, left + offsetX, top + offsetY);

		if (borderVisible)
		{
			if (secondaryBorderColor != null)
			{
				// A stroke straddles its rectangle, so it is inset by half the line width:
				// `borderWidth` 4 puts the rectangle at left + 2 with width - 4.
				int halfBorderWidth = borderWidth / 2;
				int halfSecondWidth = secondBorderWidth / 2;

				// draw the full width outer border
				borderPaint.setLineWidth(borderWidth);
				borderPaint.setColor(primaryBorderColor);
				renderer.drawRect(left + halfBorderWidth, top + halfBorderWidth, width - borderWidth, height - borderWidth, borderPaint);

				// draw the inner border
				borderPaint.setLineWidth(secondBorderWidth);
				borderPaint.setColor(secondaryBorderColor);
				// The inner ring begins where the outer ring ends, inset by its own half width.
				renderer.drawRect(left + borderWidth + halfSecondWidth, top + borderWidth + halfSecondWidth, width - borderWidth * 2 - secondBorderWidth,
						height - borderWidth * 2 - secondBorderWidth, borderPaint);
			}
			else
			{
				int halfBorderWidth = totalBorder / 2;

				// draw a single border around the image
				borderPaint.setColor(primaryBorderColor);
				borderPaint.setLineWidth(borderWidth);
				renderer.drawRect(left + halfBorderWidth, top + halfBorderWidth, width - totalBorder, height - totalBorder, borderPaint);
			}
		}
	}

	/**
	 * `innerWidth` and `innerColor` become the outer ring, while `width` and `color2` become the
	 * ring inside it. A null `color2` makes `drawImage` draw a single border.
	 */
	public void setBorder(int innerWidth, int width, Color innerColor, Color color2)
	{
		if (borderPaint == null)
		{
			initBorderPaint();
		}
		
		this.borderWidth = innerWidth;
		this.secondBorderWidth = width;
		primaryBorderColor = innerColor;
		secondaryBorderColor = color2;
		totalBorder = innerWidth + width;
		borderPaint.setLineWidth(totalBorder);
		borderVisible = true;
	}

	public void setImagePath(String imagePath)
	{
		// This compares references, not contents. Clearing the cache makes the next `rescaleImage`
		// reload the image.
		if (this.imagePath != imagePath)
		{
			cachedImage = null;
			this.imagePath = imagePath;
		}
	}
	
	@Override
	public void draw(Renderer renderer)
	{
		drawImage(renderer, cachedImage);
	}

	public void setBorderVisible(boolean visible)
	{
		borderVisible = visible;
	}
	
	@Override
	public void onSizeChanged(int width, int height)
	{
		super.onSizeChanged(width, height);		
		rescaleImage();		
	}
		
	@Override
	public final void setEnabled(boolean enabled)
	{
		// The change is taken before `super` overwrites `enabled`.
		boolean changed = enabled != this.enabled;
		super.setEnabled(enabled);
		
		// Without a fallback the path does not change. The `width > 0` check skips reloading
		// before the first layout.
		if (changed && fallbackImagePath != null && width > 0)
		{
			cachedImage = null;
			rescaleImage();
		}
	}

	/**
	 * Set the fit mode
	 * @param fitMode one of FIT_WIDTH, FIT_HEIGHT, FIT_NONE
	 */
	public final void setFitMode(int fitMode)
	{
		this.fitMode = fitMode;
	}
	
	public ImageView3(Component parent, String imagePath)
	{
		super(parent);
		this.imagePath = imagePath;
	}

	public ImageView3(Component parent, String imagePath, String fallbackLocation)
	{
		super(parent);
		this.imagePath = imagePath;
		this.fallbackImagePath = fallbackLocation;
	}
}
