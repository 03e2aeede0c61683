/*
 * Shows a square image whose side is the smaller of the view's width and height, centred along the
 * longer side and optionally altered by an effect state. The image comes from either a file path
 * or a source object. Each setter clears the other source and drops the loaded bitmap, and
 * onSizeChanged loads a fresh one when none is loaded or its width differs. draw chooses how to
 * paint from the effect's mode; for modes 6 and 7 it caches a derived bitmap in shadedImage, which
 * resizing and setEffect clear. Taps inside the bounds go to the touch listener in view-local
 * coordinates.
 */
package app.hangman.ui;

import app.advert.AppHost;

import app.effect.CellState;
import app.effect.Painter;
import app.effect.TileEffects;
import app.graphics.Bitmap2;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

public class ImageView2 extends Component {

    private Bitmap2 image;
    private Bitmap2 shadedImage;
    private String imagePath;
    private Object imageSource;
    private int offsetX;
    private int offsetY;
    private Painter touchListener;
    private CellState effect;
    private TileEffects effectRenderer = new TileEffects();

	public ImageView2(Component parent) {
		super(parent);
	}

  /**
   * The path is preferred over the source object; with neither set this returns null, and draw
   * then paints only the base component.
   */
  private Bitmap2 loadImage(int size) {
    if (imagePath != null) {
      return AppHost.instance.loadImageFile(imagePath, size, size);
    } else if (imageSource != null) {
      return AppHost.instance.loadImageFromObject(imageSource, size, size);
    } else {
      return null;
    }
  }

  @Override
  public void onTouch(TouchEvent event) {
    if (!contains(event)) return;

    if (!event.isTap()) return;

    if (touchListener != null) {
      // Only taps reach the listener, which gets the point minus left and top; the event is marked
      // handled only when a listener exists.
      touchListener.drawAt(this, event.getCurrentX() - left, event.getCurrentY() - top);
      event.setHandled(true);
    }
  }

  @Override
  public void draw(Renderer c) {
    super.draw(c);
    if (image == null) return;
    
    // No effect, mode 1 or nothing remaining all draw the image unchanged; modes matching none of
    // the branches below draw no image at all.
    if (effect == null || effect.getMode() == 1 || effect.getRemaining() == 0) {
      c.drawImageAt(image, left + offsetX, top + offsetY);
    } else {
      int imgWidth = image.getWidth();
      int imgHeight = image.getHeight();
      if (TileEffects.isRadialMode(effect.getMode())) {
        c.drawImageAt(image, left + offsetX, top + offsetY);
        effectRenderer.drawShape(c, effect, left + offsetX, top + offsetY,
            imgHeight, imgWidth);
      } else if (effect.getMode() == 5) {
        effectRenderer.drawCentered(c, effect, left + offsetX, top + offsetY,
            imgHeight, imgWidth);
        c.drawImageAt(image, left + offsetX, top + offsetY);
        c.end();
      } else if (effect.getMode() == 6) {
        // Built once from the remaining amount and reused until resize, setEffect or
        // clearShadedImage clears it.
        if (shadedImage == null) {
          shadedImage = effectRenderer.applyNoise(image, effect.getRemaining());
        }
        c.drawImageAt(shadedImage, left + offsetX, top + offsetY);
      } else if (effect.getMode() == 7) {
        if (shadedImage == null) {
          shadedImage = effectRenderer.loadScaledImage(image, imagePath,
              imageSource, effect.getRemaining());
        }
        // The derived bitmap is drawn stretched to the original image's width and height.
        c.drawImage(shadedImage, left + offsetX, top + offsetY, image.getWidth(), image.getHeight());
      } else if (effect.getMode() == 8) {
        effectRenderer.drawShuffledTiles(c, image, left + offsetX, top + offsetY,
            effect.getRemaining());
      }
    }
  }
	
  @Override
  public void onSizeChanged(int w, int h) {
    super.onSizeChanged(w, h);
    // Example: w 200 and h 120 give size 120, offsetX 40 and offsetY 0; a square view gets no
    // offsets.
    int size = Math.min(w, h);
    if (image == null || image.getWidth() != size) {
      image = loadImage(size);
    }
    if (size == w) {
      offsetX = 0;
      offsetY = (h - size) / 2;
    } else {
      offsetX = (w - size) / 2;
      offsetY = 0;
    }
    shadedImage = null;
  }

  public void clearShadedImage() { shadedImage = null; }

  public void clearImage() {
    imageSource = null;
    imagePath = null;
    image = null;
  }

  public int computeEffectSize(int mode, int startPct, int endPct, int totalPct, int baseSize) {
    return effectRenderer.regionOf(mode, startPct, endPct, totalPct, baseSize);
  }

  public CellState getEffect() { return effect; }
  
  public int getOffsetX() { return offsetX; }
  
  public int getOffsetY() { return offsetY; }
  
  public void setImageSource(Object icon) {  
	    if (icon == null) {
	      // A null icon falls back to a fixed image path.
	      setImagePath("base/weltevia.png");
	    } else {
	      imageSource = icon;
	      imagePath = null;
	      image = null;
	    }   
  }

  public void setImagePath(String imgPath) {
    imagePath = imgPath;
    imageSource = null;
    image = null;
  }

  public void setEffect(CellState targetEffect) {
    effect = targetEffect;
    shadedImage = null;
  }

  public void setTouchListener(Painter touchListener) {
    this.touchListener = touchListener;
  }
}
