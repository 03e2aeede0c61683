package app.hangman.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.effect.Rect2;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PaintStyle;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

/**
 * Base of every screen and control: a rectangle (left, top, width, height) in screen pixels with
 * an optional parent, a background, visibility and enabled state, and the layout, draw and touch
 * hooks that subclasses override. Children are kept, laid out and drawn by the subclasses.
 * setSize runs before setPosition, so a container can place its children from its new size.
 */
public class Component
{
	public int left, top, width, height;
	protected boolean enabled = true;
	protected boolean selected;

	private boolean visible = true;
	private Component parent;

	private Color background = ColorName.BACKGROUND;
	private String backgroundImage;
	private int backgroundMode;
	private int backgroundTiles = 1;
	private Bitmap2 backgroundBitmap;
	private int bitmapWidth, bitmapHeight;
	private Canvas2 backgroundPaint;

	public Component(Component parent)
	{
		this.parent = parent;
	}

	public Component getParent()
	{
		return parent;
	}

	/** The outermost component this one is inside: itself when it has no parent. */
	public Component getRoot()
	{
		Component root = this;
		while (root.parent != null)
			root = root.parent;
		return root;
	}

	public void setParent(Component parent)
	{
		this.parent = parent;
	}

	/**
	 * Moves the top-left corner. Containers override this to place their children as well.
	 */
	public void setPosition(int x, int y)
	{
		left = x;
		top = y;
	}

	/**
	 * Sets the size. Containers override this to size their children as well.
	 */
	public void onSizeChanged(int w, int h)
	{
		width = w;
		height = h;
	}

	public final void setSize(int w, int h)
	{
		onSizeChanged(w, h);
	}

	/**
	 * Sets the width and lays out again at the current height.
	 */
	public void resizeWidth(int w)
	{
		onSizeChanged(w, height);
	}

	/**
	 * Sets the height and lays out again at the current width, so the preferred width can be
	 * measured for that height.
	 */
	public void setHeightAndLayout(int h)
	{
		onSizeChanged(width, h);
	}

	/**
	 * Moves the top-left corner and keeps the right and bottom edges where they are.
	 */
	public void setLeftTop(int x, int y)
	{
		int right = left + width;
		int bottom = top + height;
		setPosition(x, y);
		onSizeChanged(right - x, bottom - y);
	}

	/**
	 * Moves the right and bottom edges and keeps the top-left corner.
	 */
	public void setRightBottom(int right, int bottom)
	{
		onSizeChanged(right - left, bottom - top);
	}

	public int getX()
	{
		return left;
	}

	public int getY()
	{
		return top;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getEndY()
	{
		return top + height;
	}

	public Rect2 getScreenPosition()
	{
		return new Rect2(left, top, width, height);
	}

	/**
	 * The size this component would like; the current size unless a subclass measures content.
	 */
	public int getPreferredWidth()
	{
		return width;
	}

	public int getPreferredHeight()
	{
		return height;
	}

	public int getMinWidth()
	{
		return width;
	}

	public int getMinHeight()
	{
		return height;
	}

	/**
	 * Height of the content, which scrolling containers compare with their own height.
	 */
	public int getContentLength()
	{
		return height;
	}

	/**
	 * Half-open: the right and bottom edges are outside.
	 */
	public boolean contains(int x, int y)
	{
		return x >= left && x < left + width && y >= top && y < top + height;
	}

	/**
	 * Tests the event's current point.
	 */
	public boolean contains(TouchEvent e)
	{
		return contains(e.getCurrentX(), e.getCurrentY());
	}

	/**
	 * Called with every event of a gesture that is passed to this component. Does nothing here.
	 */
	public void onTouch(TouchEvent e)
	{
	}

	/**
	 * Draws the background colour, then the background image if one is set. Subclasses draw
	 * their content after calling this.
	 */
	public void draw(Renderer r)
	{
		if (background == null && backgroundImage == null)
		{
			return;
		}
		if (backgroundPaint == null)
		{
			backgroundPaint = AppHost.instance.createPaint();
			backgroundPaint.setPaintStyle(PaintStyle.FILL);
		}
		if (background != null)
		{
			backgroundPaint.setColor(background);
			r.drawRect(left, top, width, height, backgroundPaint);
		}
		if (backgroundImage == null || width <= 0 || height <= 0)
		{
			return;
		}
		if (backgroundBitmap == null || bitmapWidth != width || bitmapHeight != height)
		{
			loadBackgroundImage();
		}
		if (backgroundBitmap == null)
		{
			return;
		}
		if (backgroundMode == 1)
		{
			r.drawImageAt(backgroundBitmap, left, top);
		}
		else if (backgroundMode == 5)
		{
			// Covers the whole area and is centred; the overflow is clipped.
			r.clipRect(left, top, width, height);
			r.drawImageAt(backgroundBitmap, left + (width - backgroundBitmap.getWidth()) / 2,
					top + (height - backgroundBitmap.getHeight()) / 2);
			r.end();
		}
		else
		{
			r.drawTiledImage(backgroundBitmap, left, top, width, height, backgroundPaint);
		}
	}

	/**
	 * The background colour; null means none. The default is ColorName.BACKGROUND.
	 */
	public void setBackgroundColor(Color color)
	{
		background = color;
	}

	public final void setBackground(Color color)
	{
		setBackgroundColor(color);
	}

	public Color getBackgroundColor()
	{
		return background;
	}

	/**
	 * Image drawn over the background colour, from assets/drawables; null means none.
	 */
	public void setBackgroundImage(String path)
	{
		if (path == null ? backgroundImage != null : !path.equals(backgroundImage))
		{
			backgroundImage = path;
			backgroundBitmap = null;
		}
	}

	public String getBackgroundImage()
	{
		return backgroundImage;
	}

	/**
	 * 1 stretches the image over the component, 5 scales it to cover the component keeping its
	 * proportions, and any other mode tiles it, backgroundTiles tiles across.
	 */
	public void setBackgroundMode(int mode)
	{
		if (mode != backgroundMode)
		{
			backgroundMode = mode;
			backgroundBitmap = null;
		}
	}

	/**
	 * Number of tiles across the width when the image is tiled. For example, 4 tiles over 800
	 * pixels makes each tile 200 pixels wide, with the height kept in proportion.
	 */
	public void setBackgroundTiles(int tiles)
	{
		if (tiles != backgroundTiles)
		{
			backgroundTiles = tiles;
			backgroundBitmap = null;
		}
	}

	/**
	 * Loads the background image for the current size now rather than at the next draw.
	 */
	public void applyBackground()
	{
		loadBackgroundImage();
	}

	private void loadBackgroundImage()
	{
		bitmapWidth = width;
		bitmapHeight = height;
		backgroundBitmap = null;
		if (backgroundImage == null || width <= 0 || height <= 0)
		{
			return;
		}
		if (backgroundMode == 1)
		{
			backgroundBitmap = AppHost.instance.loadImageFile(backgroundImage, width, height);
		}
		else if (backgroundMode == 5)
		{
			// Loaded at the full width first; if that leaves it too short it is loaded again at
			// the full height instead.
			Bitmap2 image = AppHost.instance.loadImageFile(backgroundImage, width, -1);
			if (image != null && image.getHeight() < height)
			{
				image = AppHost.instance.loadImageFile(backgroundImage, -1, height);
			}
			backgroundBitmap = image;
		}
		else
		{
			backgroundBitmap = AppHost.instance.loadImageFile(backgroundImage,
					Math.max(1, width / Math.max(1, backgroundTiles)), -1);
		}
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	/**
	 * Called when the component becomes the active screen or content. Does nothing here.
	 */
	public void onStart()
	{
	}

	/**
	 * Called when the component stops being the active screen or content. Does nothing here.
	 */
	public void onStop()
	{
	}
}
