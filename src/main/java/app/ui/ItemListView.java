/*
 * Draws a horizontal row of item icons with centred labels below them, one slot per enabled item,
 * and sends taps to the matching ClickListener. onSizeChanged does all the sizing: it splits the
 * width among enabled items, loads the icons at that size, and fits one shared label font,
 * splitting a label onto two lines when it would be too small. draw and onTouch then walk the
 * enabled items with the same starting x and the same step, so what is drawn and what is hit stay
 * in line. Geometry fields stay zero until the first non-zero onSizeChanged, and labels stay null
 * until then.
 */
package app.ui;

import app.advert.AppHost;
import app.advert.ColorName;

import app.effect.TextFit;

import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

import app.hangman.ui.ClickListener;
import app.hangman.ui.Component;

public class ItemListView extends Component 
{
    /**
     * Despite its name, this is the vertical offset of the icons from the top edge: half of the
     * gap between the icon area height and the icon size.
     */
    private int marginX;
    private double paddingRatio;
    private double iconAreaRatio;
    private int itemSpacing;
    private int highlightWidth;
    private int itemIconSize;

    private int labelHeight;
    /**
     * Offset from the top edge of the single label line, and the midpoint between the two lines
     * when a label is split.
     */
    private int labelY;
    protected Canvas2 highlightPaint;
    protected Canvas2 labelPaint;
    
    /**
     * These arrays are parallel and indexed by item position. iconPaths and itemButtons are
     * indexed up to itemIds.length, so they need at least that many entries.
     */
    private int[] itemIds;
    private Bitmap2[] icons;
    private String[] labels;
    private String[] subLabels;
    private String[] iconPaths;
    private ClickListener[] itemButtons;
    private boolean[] itemEnabled;

    /**
     * Holds an item id, not an array position: draw compares it against itemIds. With -1, no item
     * is highlighted unless an item has id -1.
     */
    private int highlightIndex = -1;
    
    public ItemListView(Component parent, 
            int[] itemIds, String[] iconPaths, ClickListener[] itemButtons)
    {
        super(parent);
        
        this.itemIds = itemIds;
        this.iconPaths = iconPaths;
        this.itemButtons = itemButtons;
        this.icons = new Bitmap2[itemIds.length];
        this.labels = new String[itemIds.length];
        this.subLabels = new String[itemIds.length];
        this.itemEnabled = new boolean[itemIds.length];
        // Every item starts enabled.
        for (int i = 0; i < itemEnabled.length; ++i)
        {
            itemEnabled[i] = true;
        }
        
        // Splits the height into a label band (15%) and an icon area (80%), with 5% left over. For
        // h = 100 this gives a 15 px band, an 80 px icon area and 5 px of remainder.
        paddingRatio = 0.15;
        iconAreaRatio = 1.0 - paddingRatio - 0.05;
        
        // Runs in the constructor because onSizeChanged sets the font size on labelPaint and
        // expects it to exist.
        initPaints();
    }

    @Override	
	public void onTouch(TouchEvent e)
    {
        if (contains(e))
        {
            int touchX = e.getCurrentX();
            // The walk must step exactly as draw does, across enabled items only, or taps hit the
            // wrong item. Only x is tested here because contains covers y. Where widened hit
            // ranges overlap, the lower index wins.
            int clickX = this.left + itemSpacing;

            // Allow some clickable area outside the icon
            int allowedTouchArea = Math.min(itemIconSize / 2, itemSpacing / 2);

            // Example: with itemSpacing 30 and itemIconSize 60, allowedTouchArea = min(30, 30) =
            // 30. Item 0 is hit from left+0 to left+120, and item 1 starts at left+120, so a tap
            // at left+120 goes to item 0.
            for (int i = 0; i < itemEnabled.length; ++i)
            {
                if (itemEnabled[i])
                {
                    if (touchX >= clickX - allowedTouchArea
                            && touchX <= clickX + itemIconSize + allowedTouchArea)
                    {
                        // Marking the event handled first makes a parent LinearLayoutPanel stop
                        // offering it to later siblings.
                        e.setHandled(true);
                        itemButtons[i].onClick(null);
                        return;
                    }
                    clickX += itemSpacing + itemIconSize;
                }
            }
        }
    }

    @Override	
	public void draw(Renderer c)
    {
        super.draw(c);

        // Returns early after drawing the base component when the enabled array is missing.
        if (itemEnabled == null) return;
        
        int iconX = this.left + itemSpacing;
        int iconY = this.top + marginX;
        
        // Negative offset that centres the wider highlight on the icon. With highlightWidth 87 and
        // icon 80, -(7)/2 truncates to -3.
        int highlightX = - (highlightWidth - itemIconSize) / 2;
        
        // fillRectangle below takes no paint argument, so the highlight paint is bound before the
        // loop.
        c.bindCanvas(this.highlightPaint);
        for (int i = 0; i < icons.length; ++i)
        {
            if (itemEnabled[i])
            {               
                // Compares the item id, not i, with the value given to setHighlight.
                if (highlightIndex == itemIds[i])
                {
                    c.fillRectangle(iconX + highlightX, iconY, highlightWidth, this.height);
                }
                
                c.drawImageAt(icons[i], iconX, iconY);
                
                // One label line sits at labelY; a split label puts its two lines half a
                // labelHeight above and below labelY.
                if (this.subLabels[i] == null)
                {
                    c.drawText(labels[i], iconX + itemIconSize / 2, this.top + labelY, labelPaint);
                }
                else
                {
                    c.drawText(labels[i], iconX + itemIconSize / 2, this.top + labelY - labelHeight / 2, labelPaint);    
                    c.drawText(subLabels[i], iconX + itemIconSize / 2, this.top + labelY + labelHeight / 2, labelPaint);   
                }
                // Advances only for enabled items, using the same step as onTouch, so hit ranges
                // match the drawn positions.
                iconX += itemSpacing + itemIconSize;
            }
        }        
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
        
        // A zero dimension skips all sizing, so the geometry from the previous size is kept.
        if (w == 0 || h == 0) return;
        
        int space = (int)(h * paddingRatio);
        int featureHeight = (int)(h * iconAreaRatio);

        int remaining = h - featureHeight - space;
        
        // Enabling or disabling an item does not redo this sizing; n is only recounted when the
        // size changes again.
        int n = countEnabled();
        if (n > 0)
        {
            // Example: w = 300, h = 100, n = 3 gives iconSize 100, capped to featureHeight 80.
            // Spacing is then (300 - 240) / 4 = 15 px in each of the four gaps.
            int iconSize = w / n;

            itemIconSize = Math.min(iconSize, featureHeight);
            for (int i = 0; i < icons.length; ++i)
            {
                // Icons are loaded for every item, enabled or not, and reloaded only when their
                // width no longer matches the icon size.
                if (icons[i] == null || icons[i].getWidth() != itemIconSize)
                {
                    icons[i] = AppHost.instance.loadImageFile(this.iconPaths[i], itemIconSize,itemIconSize);
                }
            }

            itemSpacing = (w - (n * itemIconSize)) / (n + 1);
            
            // labelHeight starts at the band height and can only shrink in the loop below, so all
            // labels end up drawn at the smallest size that fits.
            labelPaint.setFontSize(space);
            labelHeight = space;
            int refWidth = itemIconSize + itemSpacing;
                    
            for (int i = 0; i < labels.length; ++i)
            {
                labels[i] = AppHost.instance.getString(itemIds[i]);
                subLabels[i] = null;
               
                int n2;
                n2 = TextFit.fitFontSize(labels[i], refWidth, labelHeight, labelPaint);
                // A label that only fits below half the band is split at a space into two lines.
                // Only the first two parts are used, and null means no split, which leaves the
                // single line.
                if (n2 < space/2)
                {
                    String[] words = TextFit.splitAtSpace(labels[i]);
                    if (words != null)
                    {
                        labels[i] = words[0];
                        subLabels[i] = words[1];
                        n2 = Math.min(
                                    TextFit.fitFontSize(labels[i], refWidth, labelHeight, labelPaint), 
                                    TextFit.fitFontSize(subLabels[i], refWidth, labelHeight, labelPaint));
                    }                    
                }
                if (n2 < labelHeight)
                {
                    labelHeight = n2;
                    labelPaint.setFontSize(n2);
                }
            }

            // Centres the icon vertically inside the icon area; this is zero when the icon height
            // limits the icon size.
            marginX = (featureHeight - itemIconSize) / 2;
            int marginY = space / 2;
            
            labelY = h - marginY;
            // Example: h = 100, w = 300 gives marginY 7, so labelY = min(93, 0 + 80 + 7 + 5) = 92.
            labelY = Math.min(labelY, 
                    marginX + itemIconSize + marginY + remaining);
            
            // The highlight extends the icon by up to a quarter of its size, limited to half the
            // spacing. Example: 80 + min(20, 7) = 87.
            highlightWidth = itemIconSize 
                    + Math.min(itemIconSize / 4, itemSpacing / 2);
        }
    }

    public int countEnabled()
    {
        int n = 0;
        for (int i = 0; i < itemEnabled.length; ++i)
        {
            if (itemEnabled[i]) ++n;
        }
        
        return n;
    }
    
    /**
     * Takes an item id. It only affects the next draw.
     */
    public void setHighlight(int index)
    {
        this.highlightIndex=index;
    }

    protected void initPaints()
    {
        highlightPaint=AppHost.instance.createPaint();
        highlightPaint.setColor(ColorName.BACKGROUND);
        highlightPaint.setPaintStyle(PaintStyle.FILL);
        
        labelPaint=AppHost.instance.createPaint();
        labelPaint.setHorizontalAlign(Placement.CENTER);
        labelPaint.setColor(ColorName.TEXT);
    }

    /**
     * Takes an array position, which must be in range. Layout is not recomputed until the next
     * onSizeChanged.
     */
    public void setItemEnabled(int index, boolean enabled)
    {
        itemEnabled[index] = enabled;
    }
}
