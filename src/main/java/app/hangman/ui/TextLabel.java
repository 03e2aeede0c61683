/*
 * Draws a clickable label: a background box in one of several border styles, text on one line or
 * split into two, an optional square icon at the left loaded from the image path in primaryText,
 * and an optional image from secondaryText placed where the text contains the marker "|IM|". The
 * text is the string resource textResId when that is nonzero, otherwise label. Sizing calls such
 * as onSizeChanged, setHeightAndLayout and layoutSized set width and height, may run layoutText to
 * pick the font size, the line split and textFit, then run updateBitmaps to load the images at
 * sizes derived from the height. draw relies on that stored layout, so changing text or size needs
 * a sizing call before it shows correctly.
 */
package app.hangman.ui;

import app.advert.AppHost;
import app.effect.Point2;

import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.DeviceInfo.ScreenSize;
import app.core.Debug;
import app.settings.Settings;
import app.graphics.AbstractCanvas;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;

public class TextLabel extends InteractiveWidget {

	/**
	 * Result of layoutText for a label with an icon: YES shows icon and text, NO drops the icon
	 * and centres the text, ONLY shows the icon without text.
	 */
	private enum IconFit {
		YES, NO, ONLY
	}

	private static int DEFAULT_MARGIN = 16;
	
	public final int getIconGap() {
		return iconGap;
	}

	protected int cornerRadius;
	protected int innerPadding;
	private int iconGap;

  protected Canvas2 textPaint;
  private Canvas2 pressedPaint;
  protected Canvas2 bgPaint;
  protected Canvas2 borderPaint;
  protected Canvas2 focusPaint;
  
  private Bitmap2 primaryBitmap, secondaryBitmap;
  
	/**
	 * primaryMaxWidth and secondaryMaxWidth record the side each image was last loaded at, 0 when
	 * none is loaded, so updateBitmaps reloads only when that side changes and draw skips an icon
	 * whose side is 0.
	 */
	private int padding, minTextWidth, primaryMaxWidth, secondaryMaxWidth;
	private int textResId;
	/**
	 * Offset of the inline image from left and top, set by updateBitmaps.
	 */
	private int secondaryX, secondaryY;
	private String label;
 	private int minWidth;
 	private String primaryText;
 	private String secondaryText;
	private int spaceWidth;
	/**
	 * Caps every font size layoutText picks; the default leaves it uncapped.
	 */
	private int maxWidth = Integer.MAX_VALUE;
	private String topText, bottomText;
	/**
	 * Lifts both lines of a two-line draw by this many pixels.
	 */
	private int lineOffset;
	private boolean twoLines, allowTwoLine;

	private boolean shrinkToFit;
	/**
	 * Set only by layoutText and null until it runs, which draw treats like YES.
	 */
	private IconFit textFit;
	private boolean wrapping;

	private BorderStyle style;
	protected Color lightColor, darkColor;
	private boolean gradientEnabled;
	private Placement alignment = Placement.CENTER;

	public boolean isTwoLines() {
		return twoLines;
	}

	/**
	 * The light and dark ends of the background gradient are scaled from the background colour,
	 * further apart for ROUND (1.7 and 0.4) than for other styles, and the gradient is then
	 * rebuilt.
	 */
	protected void updateColors() {
		Color c = bgPaint.getColor();
		if (style == BorderStyle.ROUND) {
			lightColor = AbstractCanvas.scaleColor(c, 1.7);
			darkColor = AbstractCanvas.scaleColor(c, 0.4);
		} else {
			lightColor = AbstractCanvas.scaleColor(c, 1.3);
			darkColor = AbstractCanvas.scaleColor(c, 0.7);
		}
		updateBackground();
	}
	
	private void updateBackground() {
		// The gradient uses absolute coordinates, so this must run again after any move or colour
		// change; a hidden or transparent background flushes the paint instead.
		if (showBackground && bgPaint.getColor() != ColorName.TRANSPARENT) {
      int x = left;
      int y = top;
			// The gradient runs from top to top + height.
			bgPaint.drawGradientRect(lightColor, x, y, darkColor, x, y + height);
    } else {
    	bgPaint.flush();
		}
	}

	public void setStringId(int textResId) {
		this.textResId = textResId;
	}

	private boolean showBackground = true;
	public void setShowBackground(boolean show) {
		this.showBackground = show;
	}

	public void setShrinkToFit(boolean shrink) {
		this.shrinkToFit = shrink;
	}

	public final Canvas2 getTextPaint() {
		return textPaint;
	}

	/**
	 * Run by every constructor. textPaint must exist before setAlignment, and bgPaint before
	 * updateColors, which reads its colour; style is still null here, so the milder gradient pair
	 * is used.
	 */
	protected void initPaints() {
		textPaint = AppHost.instance.createPaint();
	    textPaint.setColor(ColorName.TEXT);
		// An icon path given at construction starts the text left-aligned beside the icon.
		setAlignment(primaryText != null ? Placement.LEFT : Placement.CENTER);
		textPaint.setVerticalAlign(Placement.CENTER);
		textPaint.setPaintStyle(PaintStyle.FILL);

		bgPaint = AppHost.instance.createPaint();
		bgPaint.setColor(ColorName.surface);
		bgPaint.setPaintStyle(PaintStyle.FILL);
		
		updateColors();

		DeviceInfo dm = AppHost.instance.getDisplay();
		
		borderPaint = AppHost.instance.createPaint();
		borderPaint.setColor(ColorName.TEXT);
		borderPaint.setPaintStyle(PaintStyle.STROKE);
			borderPaint.setLineWidth(AppHost.instance.getDisplay().scale(1));
		
		// Corner radius is 12 scaled units on a large tablet, 8 otherwise.
		cornerRadius = dm.scale(dm.screenSize == ScreenSize.LARGE_TABLET ? 12 : 8);
	    
		focusPaint = AppHost.instance.createPaint();
		focusPaint.setColor(ColorName.TRANSPARENT);
		focusPaint.setPaintStyle(PaintStyle.FILL);

		pressedPaint = AppHost.instance.createPaint();
		pressedPaint.setColor(AbstractCanvas.scaleColor(ColorName.surface, 0.8));
		pressedPaint.setPaintStyle(PaintStyle.FILL);
		
		innerPadding = dm.scale(2);
		iconGap = dm.scale(3);
		minTextWidth = dm.scale(DEFAULT_MARGIN);
		lineOffset = dm.scale(1);
	}
	
	@Override
	public void setPosition(int x, int y) {
	  super.setPosition(x, y);
	  // left and top are set directly, then the gradient is rebuilt at the new place.
	  left = x;
	  top = y;
	  updateBackground();
	}

	public void setBackgroundColor(Color color) {
	  bgPaint.setColor(color);
    // The pressed fill is the new colour darkened to 0.8.
    pressedPaint.setColor(AbstractCanvas.scaleColor(color, 0.8));
	  updateColors();
	}
	
	private float sizeRatio = 0.7F;

	public TextLabel(Component parent, TextArgs args) {
		this(parent, args.value, args.text, args.style);
	}
	 
	public TextLabel(Component parent, ClickListener clickListener) {
	    super(parent, clickListener);
	  	initPaints();
	}

	public TextLabel(Component parent, String label, ClickListener clickListener) {
	    super(parent, clickListener);
	    this.label = label;
	  	initPaints();
	}

	public TextLabel(Component parent, Object obj, String primaryText, ClickListener clickListener) {
		super(parent, clickListener);
		// An Integer is taken as a string resource id; any other value is cast to String, so a
		// non-String object throws ClassCastException and null leaves label null.
		if (obj instanceof Integer)
			this.textResId = (Integer) obj;
		else
			this.label = (String) obj;
			
    this.primaryText = primaryText;
  	initPaints();
	}

	public TextLabel(Component parent, int stringId, String primaryText, ClickListener clickListener) {
		super(parent, clickListener);
		this.textResId = stringId;
		this.primaryText = primaryText;
  	initPaints();
	}

	public TextLabel(Component parent, int labelResId, ClickListener clickListener) {
		super(parent, clickListener);
    this.textResId = labelResId;
  	initPaints();
	}

	public TextLabel(Component parent) {
	    super(parent);
	  	initPaints();
	}

	public int getResourceId() {
		return textResId;
	}

	public TextLabel(Component parent, int labelResId) {
	    super(parent);
	    this.textResId = labelResId;
	  	initPaints();
	}

    public void setFont(String name) {
    	textPaint.setFontName(name);
    }

    public void setSizeRatio(float sizeRatio) {
      this.sizeRatio = sizeRatio;
    }

    public void setTextSize(int h) {
      textPaint.setFontSize(h);
    }

    @Override
    public int getPreferredWidth() {
		if (twoLines) {
			// Two lines are as wide as the wider of them.
			return Math.max(measureTextWidth(topText), measureTextWidth(bottomText));
			}
      return measureTextWidth(getText());
    }

	/**
	 * Measures with the given paint at its current font, unlike measureTextWidth.
	 */
	public int measureText(Canvas2 paint) {
		if (twoLines) {
			return Math.max(paint.getTextWidth(topText), paint.getTextWidth(bottomText));
		}
		return paint.getTextWidth(getText());
	}

	public void resizeHeight(int height) {
      this.height = height;
      if (wrapping) {
        layoutText();
      }	else { 
      	// Example: height 40 makes the test 20 < 20 fail, so the text splits only when
      	// allowTwoLine is set; either way the font becomes 20.
      	trySplitLines(height, height / 2); 
      }
      updateBitmaps();
	}

	public String getText() {
		// A nonzero resource id wins over label; setLabel resets the id to 0 so a new label shows.
		return textResId != 0 ? AppHost.instance.getString(textResId) : label;
	}

  public int measureTextWidth(String text) {
		int fontSize = this.textPaint.getFontSize();
		// Measures at half the height, restoring the previous font size before returning.
		this.textPaint.setFontSize(this.height / 2);
		// Example: text 100 wide, padding 4, no shrink, flat styling with no border style and an
		// icon path at height 40 gives 100 + 12 + 40 = 152.
		int width = this.textPaint.getTextWidth(text) + padding * 3;
		if (shrinkToFit)
			width += AppHost.instance.getDisplay().scale(8);
		if (style == BorderStyle.EDGED || !Settings.flatStyle) {
      width += borderPaint.getLineWidth() * 4;
		}
      if (primaryText != null)
        width += this.height;
      width = width < minWidth ? minWidth : width;
		this.textPaint.setFontSize(fontSize);
      return width;
	}

	public final void setLabel(String label) {
	  this.label = label;
	  this.topText = null;
	  this.bottomText = null;
	  this.twoLines = false;
	  this.textResId = 0;
	  // Without wrapping, the old font and images stay until the next sizing call.
	  if (wrapping) {
		  layoutText();
	    updateBitmaps();
	  }
  }
  
	public final void setAlignment(Placement alignment) {
		this.alignment = alignment;
		textPaint.setHorizontalAlign(alignment);
  }

	public final void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void layoutSized(int textAreaHeight, int iconSize, int maxFontSize) {
    // Hands its first two arguments to the base onSizeChanged as width and height, skipping this
    // class's override and its shrink handling.
    super.onSizeChanged(textAreaHeight, iconSize);
    if (wrapping) {
    	layoutText();
    }	else {
    	textPaint.setFontSize(maxFontSize);
    }
    updateBitmaps();
	}

	public void setWrapping(boolean wrap) {
	  this.wrapping = wrap;
	  // Turning wrapping off also forgets any split.
	  if (!wrap) {
		  bottomText = null;
		  topText = null;
	    this.twoLines = false;
	  }
	}

	public void setTwoLines(boolean lines) {
		this.twoLines = lines;
	}
	
	public final void setAllowTwoLine(boolean twoLine) {
		this.allowTwoLine = twoLine;
	}
	
	public void setWidthAndLayout(int width, boolean force) {
      this.width = width;
      layoutText();
      // Images are reloaded only when force is set.
      if (force) updateBitmaps();
	}

	public void setWidth(int width) {
	  this.width = width;
	}

	public void setStyle(BorderStyle bs) {
		this.style = bs;
    // MODERN hides the background without rederiving colours; any other style rederives them for
    // its own contrast.
    if (bs == BorderStyle.MODERN) {
      showBackground = false;
    } else {
  	  updateColors();
    }
	}
  
  public BorderStyle getStyle() {
	return style;
}

@Override
  public void draw(Renderer c) {
    super.draw(c);

		String text = getText();
		Color savedColor = null;
		
    // Disabled text is drawn dim, and the previous colour is restored after the text is drawn.
    if (!enabled) {
    	savedColor = textPaint.getColor();
      textPaint.setColor(ColorName.dim);
    }

			// EDGED, or no style with flat styling off, draws a filled then outlined box with
			// cornerRadius; ROUND draws a filled then outlined rectangle; any other style draws no
			// box. Hovering swaps in the pressed fill.
			if (style == BorderStyle.EDGED || (style == null && !Settings.flatStyle)) {
      c.drawGradientBox(this.left, top, this.width, this.height, cornerRadius, cornerRadius, hovered ? pressedPaint : bgPaint);
      c.drawGradientBox(this.left, top, this.width, this.height, cornerRadius, cornerRadius, borderPaint);
			} else if (style == BorderStyle.ROUND) { 
      c.drawRectF(this.left, top, this.width, this.height, hovered ? pressedPaint : bgPaint);
	  c.drawRectF(this.left, top, this.width, this.height, borderPaint);
	  }
			
		if (text != null) {
		int xPos;
			// An icon that is shown pushes the text past its square (height) plus iconGap.
			if (primaryText != null && textFit != IconFit.NO)
        xPos = left + height + iconGap;
			else if (alignment == Placement.CENTER)
			xPos = left + width / 2;
			else if (alignment == Placement.LEFT)
				xPos = left + iconGap;
			else
				xPos = left + width - iconGap;
		
			if (textFit == IconFit.ONLY) {
				// only the icon is shown
		  } else if (twoLines) {
				// The two baselines sit half a font above and below the middle, raised by
				// lineOffset. With top 0, height 40, font 16 and offset 1 they fall at 11 and 27.
				int textCenter = top + height / 2;
				int halfFont = textPaint.getFontSize() / 2;
				int yPos = textCenter - halfFont - lineOffset;
				int yPos2 = textCenter + halfFont - lineOffset;
          // The marker becomes five spaces, the same gap updateBitmaps measures to place the
          // image, but only once that image has loaded.
          String theText1 = secondaryBitmap != null &&
              topText.contains("|IM|") ? topText.replace("|IM|", "     ") : topText;
          String theText2 = secondaryBitmap != null &&
              bottomText.contains("|IM|") ? bottomText.replace("|IM|", "     ") : bottomText;
          if (gradientEnabled) {
          	c.drawOutlinedText(theText1, xPos, yPos, textPaint);
          	c.drawOutlinedText(theText2, xPos, yPos2, textPaint);
          } else {
				// When two lines are allowed, the top line is drawn bold.
				if (allowTwoLine) textPaint.setBold(true);
						c.drawText(theText1, xPos, yPos, textPaint);
						if (allowTwoLine) textPaint.setBold(false);
						c.drawText(theText2, xPos, yPos2,
								textPaint);
          }
			} else {
				int yPos = top + height / 2;
				String theText = secondaryBitmap != null &&
						text.contains("|IM|") ? 
								text.replace("|IM|", "     ") : text;
					if (gradientEnabled) {
            c.drawOutlinedText(theText, xPos, yPos, textPaint);
          } else {
          	c.drawText(theText, xPos, yPos, textPaint);
          }
				}

			// The inline image goes at the offsets updateBitmaps computed.
			if (secondaryBitmap != null)
				c.drawImageAt(secondaryBitmap, left + secondaryX, top + secondaryY);
		}
		
		// The icon is drawn only once loaded at a positive side and while textFit keeps it, inset
		// by innerPadding.
		if (primaryMaxWidth > 0 && primaryBitmap != null && textFit != IconFit.NO)
			c.drawImageAt(primaryBitmap, left + innerPadding, top + innerPadding);
    if (!enabled) {
			textPaint.setColor(savedColor);
    }
    // The marker sits in the top-right corner, a third of the label's height.
    if (marker != null && marker.isVisible()) {
      int side = height / 3;
      // The marker is resized and moved on every draw, so it follows the label's current size.
      marker.onSizeChanged(side, side);
      marker.setPosition(left + width - side, top);
      marker.draw(c);
    }
  }

  private TextLabel2 marker;

  /**
   * A cross drawn over the label, hidden until shown (a wrong choice).
   */
  public TextLabel2 getMarker() {
    // Created on first call as a hidden, auto-sized cross with no background; draw paints it once
    // it is made visible.
    if (marker == null) {
      marker = new TextLabel2(this, "\u2717");
      marker.setAutoSize(true);
      marker.setBackground(null);
      marker.setTextColor(ColorName.TEXT);
      marker.setVisible(false);
    }
    return marker;
  }

  /**
	 * Splits text into two lines if appropriate. Returns true if the text
	 * was split, false otherwise.
	 */
	public boolean trySplitLines(int parentWidth, int maxWithText) {
  	// Example: parentWidth 60 and font 20 pass 20 < 30; splitAtSpace returning null keeps one
  	// line. topText and bottomText keep old values on that path, which draw ignores while twoLines
  	// is false.
  	if (maxWithText < parentWidth / 2 || allowTwoLine) {
		String[] parts = app.effect.TextFit.splitAtSpace(getText());
		if (parts != null) {
    twoLines = true;
		topText = parts[0];
		bottomText = parts[1];
	  textPaint.setFontSize(maxWithText);
    return true;
		}
  	}
    twoLines = false;
  	textPaint.setFontSize(maxWithText);
  	return false;
  }
	
	private void layoutText() {

		// Nothing is laid out until width is positive.
		if (width <= 0)
			return;

		// The height stands in for parentWidth: the split test compares the font with half the
		// height, and each line of a split is capped at half the height.
		int parentWidth = height;
		
		String displayText = getText();
	    int containerSize = (style == BorderStyle.ROUND) ? (int)(width * 0.90) : width;
			// Room for text beside the icon: with an icon path, width 200, no border inset, height
			// 40 and iconGap 3 leave 157.
			int iconWidth = containerSize - borderInset() - (primaryText != null ? height + iconGap : 0);

			// Largest font that fits that room, capped at height times sizeRatio: 28 at height 40
			// and ratio 0.7.
			int labelFontSize = app.effect.TextFit.fitFontSize(displayText, iconWidth, (int) (height * sizeRatio),
					textPaint
			);
			int fontSize = Math.min(labelFontSize, maxWidth);
			
			trySplitLines(parentWidth, fontSize);
			
			if (!twoLines) {
				// Measures at minTextWidth, the smallest accepted font: if even that overflows
				// beside the icon, the text is refitted over the whole width, dropping the icon
				// (NO) or, if it still can't reach minTextWidth, showing only the icon (ONLY).
				textPaint.setFontSize(minTextWidth);
				if (labelFontSize < minTextWidth && primaryText != null
						&& textPaint.getTextWidth(displayText) > iconWidth) {
					labelFontSize = app.effect.TextFit.fitFontSize(displayText, containerSize - borderInset(),
							(int) (height * sizeRatio), textPaint);
					textFit = labelFontSize < minTextWidth ? IconFit.ONLY : IconFit.NO;
				} else {
					textFit = IconFit.YES;
				}
				if (primaryText != null)
					setAlignment(textFit == IconFit.NO ? Placement.CENTER : Placement.LEFT);
				// The one-line font is the fit from above, capped by maxWidth.
				textPaint.setFontSize(Math.min(labelFontSize, maxWidth));
			} else {
			
			int topWidth, bottomWidth, maxFontsize;

			int parentHeight = this.width;

			int halfWidth = parentWidth / 2;

			// With an icon, both lines must reach minTextWidth beside it for YES, or across the
			// full width for NO; otherwise ONLY.
			if (primaryText != null) {
				maxFontsize = (int) (parentWidth * sizeRatio);
				topWidth = app.effect.TextFit.fitFontSize(topText, iconWidth, maxFontsize, textPaint);
				bottomWidth = app.effect.TextFit.fitFontSize(bottomText, iconWidth, maxFontsize, textPaint);

				if (topWidth >= minTextWidth && bottomWidth >= minTextWidth) {
					textFit = IconFit.YES;
				} else {
					iconWidth = containerSize - borderInset();
					topWidth = app.effect.TextFit.fitFontSize(topText, iconWidth, maxFontsize, textPaint);
					bottomWidth = app.effect.TextFit.fitFontSize(bottomText, iconWidth, maxFontsize, textPaint);

					if (topWidth >= minTextWidth && bottomWidth >= minTextWidth) {
						textFit = IconFit.NO;
					} else {
						textFit = IconFit.ONLY;
					}
				}

				if (primaryText != null) {
					if (primaryText != null)
						setAlignment(textFit == IconFit.NO ? Placement.CENTER : Placement.LEFT);
				}

			}

			textPaint.setFontSize(halfWidth);

			// Refits both lines over the width, less the border inset and, when the icon stays,
			// its square and gap.
			iconWidth = parentHeight - borderInset() - (primaryText != null && textFit != IconFit.NO
					? height + iconGap : 0);

			maxFontsize = (int) (parentWidth * sizeRatio);

			topWidth = app.effect.TextFit.fitFontSize(topText, iconWidth, maxFontsize, textPaint);
			bottomWidth = app.effect.TextFit.fitFontSize(bottomText, iconWidth, maxFontsize, textPaint);

			int safeWidth = Math.min(topWidth, bottomWidth);
			// Both lines share the smaller fit, never above half the height: at height 40 with
			// fits 24 and 22 the font is 20.
			safeWidth = Math.min(halfWidth, safeWidth);

			textPaint.setFontSize(Math.min(safeWidth, maxWidth));

		}
    }

	public int getTextResId() {
		return textResId;
	}

	public void setGradient(Color colorLight, Color colorDark, FontStyle fontStyle) {
		// The light colour fills and the dark one outlines; outlined drawing is on only when a
		// dark colour is given.
		textPaint.setOutlineColor(colorDark);
		textPaint.setColor(colorLight);
		textPaint.setFontStyle(fontStyle);
		gradientEnabled = colorDark != null;
	}

	public void setTextEffect(FontStyle effect) {
		textPaint.setFontStyle(effect);
	}

	public boolean isGradientEnabled() {
		return gradientEnabled;
	}

	public void setTextColor(Color color) {
		// A plain colour turns outlined drawing off.
		textPaint.setColor(color);
		gradientEnabled = false;
	}

	public Color getTextColor() {
		return textPaint.getColor();
	}

	public final void setPrimaryText(String primaryText) {
      // Compares by reference, so the same String instance is a no-op; a new path forgets the
      // loaded icon for updateBitmaps to reload and left-aligns the text, while null leaves
      // alignment as it was.
      if (this.primaryText == primaryText) return;
      this.primaryText = primaryText;
      this.primaryMaxWidth = 0;
      this.primaryBitmap = null;
      if (primaryText != null)
        setAlignment(Placement.LEFT);
	}

	public final void setSecondaryText(String secondaryText) {
      // Same reference check; a change forgets the inline image for updateBitmaps to reload.
      if (this.secondaryText == secondaryText) return;
      this.secondaryText = secondaryText;
      this.secondaryMaxWidth = 0;
      this.secondaryBitmap = null;
	}

	@Override
	public void setHeightAndLayout(int height) {
		this.height = height;
  	// Always lays out, unlike resizeHeight, which lays out only with wrapping on.
  	layoutText();
		updateBitmaps();
	}	
	

	@Override
	public void onSizeChanged(int w, int h) {
  	// With Debug enabled, the scaled sizes are recomputed on each resize, matching initPaints.
  	if (Debug.enabled) {
  		DeviceInfo info = AppHost.instance.getDisplay();
  	    cornerRadius = info.scale(info.screenSize == ScreenSize.LARGE_TABLET ? 12 : 8);
  	    innerPadding = info.scale(2);
  	    iconGap = info.scale(3);
  	  	minTextWidth = info.scale(DEFAULT_MARGIN);
  	}
  	
  	this.width = w;
  	// resizeHeight lays out or splits and loads the images for the new height.
  	resizeHeight(h);
  	if (wrapping) layoutText();
		if (shrinkToFit && w > 0) {
	  	// The font is saved and restored around the preferred-width measure.
	  	int fontSize = textPaint.getFontSize();
	  	int preferredWidth = getPreferredWidth();
	  	textPaint.setFontSize(fontSize);
	  	// Shrinking only narrows: with w 200 and a preferred width of 150 the label becomes 150
	  	// wide and, with wrapping on, is laid out again.
	  	if (preferredWidth < w) {
	  		width = preferredWidth;
	    	if (wrapping) layoutText();
	  	}	  	
  	}
		updateBitmaps();
	}

	public void fitToPreferredWidth() {
		// Only sets the width; no layout or image reload follows.
		width = getPreferredWidth();
	}
	
	public void setHeight(int h) {
		this.height = h;
	}

/** How much padding to reserve for around the border, if applicable */
  private int borderInset() {
    return (style == BorderStyle.EDGED || (style == null && !Settings.flatStyle)) ? borderPaint.getLineWidth() * 4 : 0;
  }

	public void updateBitmaps() {
		if (primaryText != null) {
			// The icon side is the height less innerPadding twice: height 40 and padding 2 load a
			// 36 by 36 image. A failed load sets primaryMaxWidth back to 0, so the next call tries
			// again.
			int iconSize = height - innerPadding * 2;
			if (iconSize != primaryMaxWidth) {
			this.primaryMaxWidth = iconSize;
			if (iconSize > 0) {
				primaryBitmap = AppHost.instance.loadImageFile(primaryText, iconSize, iconSize);
	      			if (primaryBitmap == null) {  
	      				primaryMaxWidth = 0;
	      			}
			}
			}
		} else {
			primaryMaxWidth = 0;
			primaryBitmap = null;
		}
		String displayText = getText();

		// "|IM|" marks where the secondary image is drawn inside the text
		if (secondaryText != null && displayText != null && displayText.contains("|IM|")) {
			// The inline image is as wide as five spaces but no larger than its line, which is the
			// height or half of it on two lines, and is centred vertically in that line.
			int lineWidth = height;
			if (lineWidth > 0) {
				if (twoLines)
					lineWidth /= 2;

				int singleSpace = textPaint.getTextWidth(" ");
				int labelWidth = textPaint.getTextWidth("     ");
				spaceWidth = labelWidth;
				int startFromLeft = singleSpace / 2;
				int imageTop;

				if (labelWidth >= lineWidth) {
					startFromLeft += (labelWidth - lineWidth) / 2;
					labelWidth = lineWidth;
					imageTop = 0;
				} else {
					imageTop = (lineWidth - labelWidth) / 2;
				}

				String componentWithImage = displayText;
				if (twoLines) {
					// On two lines the image sits on the line holding the marker; the bottom line
					// starts half the height down.
					if (topText.contains("|IM|")) {
						componentWithImage = topText;
						secondaryY = imageTop;
					} else {
						componentWithImage = bottomText;
						secondaryY = height / 2 + imageTop;
					}
				} else {
					secondaryY = imageTop;
				}

				// imagePos is found before the replace, and the text ahead of the marker is
				// unchanged by it, so the prefix measures the same.
				int imagePos = componentWithImage.indexOf("|IM|");
				String componentWithGap = componentWithImage.replace("|IM|", "     ");
				int gapLineWidth = textPaint.getTextWidth(componentWithGap);
				int linePos = textPaint.getTextWidth(componentWithGap
						.substring(0, imagePos)) + startFromLeft;

				secondaryX = linePos;
				// These shifts mirror where draw anchors the text for each alignment, including
				// the icon's square when it is shown.
				if (alignment == Placement.CENTER) {
					secondaryX = linePos + (width - gapLineWidth) / 2;
				} else if (alignment == Placement.LEFT) {
					secondaryX = linePos + iconGap + (primaryText != null && textFit != IconFit.NO ? height : 0);
				} else {
					secondaryX = linePos + (width - gapLineWidth - iconGap);

				}

				// The offsets were updated above; the image itself reloads only when its side
				// changes.
				if (labelWidth == secondaryMaxWidth)
					return;
				secondaryMaxWidth = labelWidth;
				if (labelWidth > 0) {
					secondaryBitmap = AppHost.instance.loadImageFile(secondaryText, labelWidth, labelWidth);
					if (secondaryBitmap == null)
						secondaryMaxWidth = 0;
				}
				return;
			}
		}
		// No marker, no image path, no text or zero height drops the inline image.
		secondaryMaxWidth = 0;
		secondaryBitmap = null;
	}

	public final int getCornerRadius() {
		return cornerRadius;
	}

	public final int getInnerPadding() {
		return innerPadding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setBorderColor(Color color) {
		borderPaint.setColor(color);
	}

	private boolean inIcon;

	/**
	 * True while the text is stacked in two lines inside the icon square (setIconSizeAndPad).
	 */
	public boolean isInIcon() {
		return inIcon;
	}

	/**
	 * false goes back to one line of text beside the icon.
	 */
	public void setHasTextAndPadding(boolean inIcon) {
		this.inIcon = inIcon;
		if (!inIcon) {
			twoLines = false;
			topText = null;
			bottomText = null;
		}
	}

	/**
	 * Stacks the text in two lines of fontSize inside a square of size, so a long label takes
	 * less room in a row.
	 */
	public void setIconSizeAndPad(int size, int fontSize) {
		// Only sets the height and splits; images load on the next updateBitmaps or clampFont
		// call.
		inIcon = true;
		this.height = size;
		trySplitLines(size, fontSize);

	}

	/**
	 * Lowers the font size so the text fits the height: one line at sizeRatio of it, or each of
	 * two lines at half of it. Then loads the images for the new size.
	 */
	public void clampFont() {
		// Example: height 40 caps two lines at 20, and one line at 28 with ratio 0.7.
		int max = twoLines ? height / 2 : (int) (height * sizeRatio);
		if (textPaint.getFontSize() > max) {
			textPaint.setFontSize(max);
		}
		updateBitmaps();
	}


	/** Centre point of the label. */
	public Point2 getCenter() {
		return new Point2(left + width / 2, top + height / 2);
	}
}

