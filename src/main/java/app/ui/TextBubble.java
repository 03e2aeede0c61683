/*
 * Draws a rounded bubble holding a fitted line of text, a triangle image at its right end and,
 * when a dismiss listener is set, a dismiss icon beyond its right edge. onSizeChanged derives
 * every size from the component's height and width and fits the text, switching to the alternate
 * text when the primary text would come out under 12. draw chooses the bubble fill from the
 * current text style and colour scheme each frame. A tap reports to the BubbleListener or triggers
 * the dismiss listener, depending on where it lands. hide sets a flag that blocks taps and the
 * dismiss icon until onReset clears it.
 */
package app.ui;

import app.advert.AdColorScheme;
import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;

import app.effect.AnimatedComponent;
import app.effect.IntPair;
import app.effect.Point2;
import app.effect.TextFit;
import app.effect.TouchTarget;

import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

import app.hangman.ui.ClickListener;
import app.hangman.ui.Component;
import app.hangman.ui.Layoutable;

import app.settings.Settings;
import app.settings.TextStyle;

public class TextBubble extends AnimatedComponent implements Layoutable, TouchTarget

{
    /**
     * Fill paint whose colour draw picks again on every frame.
     */
    private Canvas2 bubblePaint;
    private int bubbleWidth;
    private int iconSize;
    /**
     * Width available for text, leaving out the icon-sized slot at the bubble's right end.
     */
    private int textWidth;
    private String altText;
    private String primaryText;
    private int triangleSize;
    private Bitmap2 triangleImage;
    private Bitmap2 dismissImage;
    private Canvas2 textPaint;
    /**
     * Set by hide and cleared only by onReset.
     */
    private boolean hidden;
    private int dismissSize;
    private int dismissGap;
    private ClickListener dismissButton;
    private boolean useAltText;
    private Canvas2 strokePaint;
    private int textHeight;
    private BubbleListener listener;
    private String hint;
    /**
     * Three fill colours built once in the constructor; draw chooses one per frame.
     */
    private Color lightColor;
    private Color faintColor;
    private Color darkColor;

    // 2 anchors at the bubble's left edge, anything else at its right edge
    private int layoutMode = 1;
    
    public TextBubble(Component parent, BubbleListener listener)
    {
        super(parent);
        
        this.listener = listener;
        this.bubblePaint=AppHost.instance.createPaint();
        bubblePaint.setPaintStyle(PaintStyle.FILL);
        lightColor=AppHost.instance.createRect(255, 230, 230, 230);
        faintColor=AppHost.instance.createRect(80, 0, 0, 0);
        darkColor=AppHost.instance.createRect(200, 0, 0, 0);
        
        this.strokePaint=AppHost.instance.createPaint();
        strokePaint.setPaintStyle(PaintStyle.STROKE);
        strokePaint.setColor(ColorName.OUTLINE);
        
        this.textPaint=AppHost.instance.createPaint();
        textPaint.setPaintStyle(PaintStyle.FILL);
        textPaint.setHorizontalAlign(Placement.CENTER);
        textPaint.setVerticalAlign(Placement.CENTER);
        textPaint.setFontStyle(FontStyle.NORMAL);
        textPaint.setColor(ColorName.TEXT);
    }
    
    @Override 
	public void onReset()
    {
        hidden = false;
    }

    @Override
    public void onTouch(TouchEvent e)
    {
        if (e.isTap() && !isHidden())
        {
            // With a hint set, the listener first gets code 1 and then a second call or the
            // dismiss click, so a single tap can produce two notifications.
            if (hint != null) listener.onSelect(1);
            
            // This is the bubble's left edge, which is centred horizontally in the component.
            int triangleX0 = this.left + (this.width - bubbleWidth) / 2;
            
            // Only x is tested. Example: bubble left 20, bubbleWidth 200, gap 10 means a tap
            // beyond x = 230 dismisses, and any other tap reports 0.
            if (dismissButton != null && (e.getCurrentX() - triangleX0) > bubbleWidth + dismissGap)
            {
                dismissButton.onClick(null);
            }
            else
            {
                listener.onSelect(0);
            }
        }
    }

    @Override
    public void draw(Renderer c)
    {
        super.draw(c);

        int triangleX0, triangleY0;
        
        TextStyle theme = Settings.getTextStyle();
        // Outline-coloured text gets the light fill; otherwise the dark bitmap scheme gets the
        // dark fill and every other scheme the faint one.
        if (theme.color == ColorName.OUTLINE)
        {
            bubblePaint.setColor(lightColor);
        }
        else
        {
            if (Settings.colorScheme == AdColorScheme.COLOR_SCHEME_BITMAP_DARK)
            {
                bubblePaint.setColor(darkColor);
            }
            else
            {
                bubblePaint.setColor(faintColor);
            }
        }

        strokePaint.setColor(theme.color);
        textPaint.setColor(theme.color);
        textPaint.setOutlineColor(theme.outlineColor);
        
        // The fill, stroke and text paints are all set on the renderer before the shapes and text
        // are drawn.
        c.bindCanvas(bubblePaint);
        c.applyStyle(strokePaint);
        c.setCanvas(textPaint);
                
        // Corner radius is a tenth of the bubble height; the bubble is iconSize tall and centred
        // vertically.
        int circleRadius = iconSize / 10;
        triangleX0 = this.left + (this.width - bubbleWidth) / 2;
        triangleY0 = this.top + (this.height - iconSize) / 2;
        c.drawRoundedRect(triangleX0, triangleY0, bubbleWidth, iconSize, circleRadius, circleRadius);
		c.drawOval(triangleX0, triangleY0, bubbleWidth, iconSize, circleRadius, circleRadius);
                
        if (triangleImage != null)
        {
            // The triangle's left edge sits halfway across the space between the text area and the
            // bubble's right end. Example: left 0, bubbleWidth 319, textWidth 241 gives x = 241 +
            // 39 = 280.
            c.drawImageAt(triangleImage, 
                    triangleX0 + textWidth + (bubbleWidth - textWidth) / 2,                     
                    this.top + (this.height - triangleSize)/ 2);
        }
        
        textPaint.setFontSize(textHeight);
        String t = useAltText ? altText : primaryText;
        if (t != null)
        {
            // The text is centre-aligned on the middle of the bubble minus its icon slot, slightly
            // above the vertical middle.
            int textX = triangleX0 + (bubbleWidth - iconSize) / 2;
            int textY = this.top + (int)(this.height * 0.47);
            
            c.drawOutlinedText(t, textX, textY, textPaint);
        }

        // The dismiss icon is drawn only while the bubble is not hidden and its image has been
        // loaded.
        if (dismissImage != null && !hidden)
        {
            c.drawImageAt(dismissImage, triangleX0 + bubbleWidth + dismissGap, triangleY0);
        }
    }

    @Override	
	public boolean isHidden()
    {
        return hidden;
	}

    @Override
    public IntPair getCellAt(int spaceWidth, int spaceHeight)
    {
        int w,h;
        
        // In portrait-shaped space the cell is bubbleWidth wide and at least 90% of the height
        // tall. Otherwise it takes the full height and is at least 90% of that wide. Example:
        // space 400x300 gives h = 300 and w = max(bubbleWidth, 270).
        if (spaceWidth < spaceHeight) 
        {
            h = Math.max(bubbleWidth, (int) (spaceHeight * 0.9));
            w=bubbleWidth;
        } 
        else 
        {
            h = (int) (spaceHeight * 1.0);
            w=Math.max(bubbleWidth, (int) (h * 0.9));
        }

        return new IntPair(w,h);                    
    }

    @Override
    public void setPosition(int x, int y)
    {
        super.setPosition(x, y);
    }

    @Override
    public void onSizeChanged(int w, int h)
    {
        super.onSizeChanged(w, h);
        DeviceInfo d = AppHost.instance.getDisplay();

        // The triangle is 35% of the height and is reloaded only when that size changes.
        this.triangleSize = (int) (0.35 * h);            
        if (triangleImage == null || triangleImage.getWidth() != triangleSize)
        {
            triangleImage = AppHost.instance.loadImageFile("base/rounded_triangle.png", triangleSize, triangleSize);
        }

        strokePaint.setLineWidth(d.dpToPx(2));
        
        // Example with h = 100, w = 500 and a dismiss button: iconSize 65, dismissSize 65, gap 16,
        // bubbleWidth (int)(400 - 81) = 319, textWidth (int)(254 × 0.95) = 241, text height limit
        // 48.
        iconSize = (int) (h * 0.65);
        
        // Space for the dismiss icon is reserved only when a dismiss listener was set before this
        // size change.
        if (dismissButton != null)
        {                
            dismissSize = iconSize;
            dismissGap = iconSize / 4;
            
            if (dismissImage == null || dismissImage.getWidth() != dismissSize)
            {
                dismissImage = AppHost.instance.loadImageFile("base/dismiss_popup.png", dismissSize, dismissSize);
            }

        }
        else
        {
            dismissSize = 0;
        }
        
        bubbleWidth = (int)(w * 0.80 - (dismissSize + dismissGap));

        textWidth = (int) ((bubbleWidth - iconSize) * 0.95);
        
        textHeight = TextFit.fitFontSize(primaryText, textWidth,(int)(iconSize * 0.75), textPaint);

        // A primary text that only fits below 12 switches to the alternate text, which is fitted
        // into the same box.
        useAltText = (textHeight < 12);
        if (useAltText)
        {
            textHeight = TextFit.fitFontSize(altText, textWidth, (int)(iconSize * 0.75), textPaint);
        }
    }

    @Override	
	public int getLayoutMode()
    {
        return layoutMode;
    }

    @Override
    public Point2 getAnchorPoint()
    {
        int anchorX;
        if (layoutMode == 2)
        {
            anchorX = this.left + (this.width - bubbleWidth) / 2;
        }
        else
        {
            anchorX = this.left + bubbleWidth + (this.width - bubbleWidth) / 2;
        }
        // The anchor sits 5 px below the bubble's bottom, at its left edge in mode 2 and at its
        // right edge otherwise.
        int anchorY = this.top + (this.height - iconSize) / 2 + iconSize + 5;
        return new Point2(anchorX, anchorY);
    }
    
    @Override	
	public void setSelected(boolean selected)
    {
        super.setSelected(selected);
    }

    /**
     * Space for the dismiss icon is reserved at the next onSizeChanged.
     */
    public void setDismissButton(ClickListener b)
    {
        this.dismissButton=b;        
	}

    public void hide(int autoDismissDelay)
    {
        // The bubble stays hidden until onReset runs.
        hidden=true;
    }
    
    public void setLayoutMode(int mode)
    {
        layoutMode = mode;
    }
    
    /**
     * Fitting happens in onSizeChanged, so new texts keep the previous font size until the next
     * size change.
     */
    public void setTexts(String primaryText, String altText)
    {
        this.primaryText = primaryText;
        this.altText = altText;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }
}
