/*
 * Lays out a row or column of text labels and draws optional dividers between them. onSizeChanged
 * must run first: it picks the gap and spacing, collects the visible labels into visibleItems, and
 * sizes them by one of several paths (stacked, modern, compact wrapping, or an equal split).
 * setPosition then spreads the labels along the unused length, and draw and onTouch walk the same
 * array. The laidOut flag is shared between layout and touch dispatch, so a relayout triggered
 * from inside a label's touch handler ends the dispatch loop. Most setters only store a value or
 * forward it to each label, and they take effect at the next layout.
 */
package app.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.core.Debug;
import app.settings.Settings;
import app.effect.TextFit;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.BorderStyle;
import app.hangman.ui.ClickListener;
import app.hangman.ui.Component;
import app.hangman.ui.TextArgs;
import app.hangman.ui.TextLabel;

import java.util.ArrayList;

public class ButtonRow extends Component {

    /**
     * All labels, hidden ones included; constructors make this row their parent. Setters walk this
     * array, not visibleItems.
     */
    private TextLabel[] items;
    /**
     * Paint used only to measure text during layout; updateGapForScreen replaces it with a fresh
     * paint, which drops any font set earlier through setFontName.
     */
    protected Canvas2 textMetrics;

    /**
     * The labels that are laid out, positioned, drawn and touched, in items order. Null before the
     * first onSizeChanged and when none is visible; when all are visible it is the same array as
     * items.
     */
    private TextLabel[] visibleItems;

    private boolean stacked;

    /**
     * Pixel gap between labels, derived from gap by device.scale in onSizeChanged and setGap; zero
     * for ULTRA_MODERN labels. draw uses it to place dividers.
     */
    private int spacing;

    private int itemSpacing;
    private int itemSize;
    /**
     * Used as verticalPadding by the non-stacked horizontal layout; any negative value means a
     * tenth of the container height.
     */
    private int fixedHeight = -1;

    /**
     * Subtracted from the height that the vertical branch of setPosition spreads the labels over.
     */
    private int trailingInset;
    private boolean dividers;
    private Canvas2 dividerPaint;
    private int dividerWidth;
    /**
     * Set to a twentieth of the width in onSizeChanged and cut from both ends of each vertical
     * divider.
     */
    private int edgeInset;

    /**
     * Top and bottom space inside a horizontal row; setPosition shifts each label down by it.
     */
    private int verticalPadding;
    private boolean vertical = false;
    private boolean overflowWrap;

    private boolean compact;

    private boolean reverseDividers = false;

    private int gap = 4;
    private boolean gapExplicit = false;

    /**
     * Set to true by onSizeChanged; onTouch clears it and stops dispatch once it turns true again.
     */
    private boolean laidOut;

    /**
     * Centered rows leave a gap before the first and after the last label (n+1 gaps); otherwise
     * labels sit flush with both ends (n-1 gaps).
     */
    private boolean centered = true;

    /**
     * In tryModernLayout, once a label has been converted, a row that fits no longer ends the
     * loop; only running out of multi-word labels does.
     */
    private boolean strictFit = true;




    /**
     * Sizes labels for an ULTRA_MODERN row, where each of the n+1 gaps is first budgeted as one
     * row height. While the text is too wide, multi-word labels are converted, widest first; if it
     * still overflows, the gap shrinks in proportion, and if even that fails, label widths and
     * fonts are scaled down. For width 1000, height 100 and three one-word labels measuring 750 in
     * total, the budget is 600, the shrunk gap is min(100, 700/750*60) = 56, and 750 fits in
     * 1000-4*56 = 776, so the even split below runs. Always returns true.
     */
    private boolean tryModernLayout(){
        int itemHeight = height;
        int availableHeightForText = itemHeight - verticalPadding*2;
        int totalPadding = width - (itemHeight * (visibleItems.length+1));
        // Font height is 60% of the height inside the vertical padding; text is measured at this
        // size.
        int textSize = (int)(availableHeightForText * 0.60);
        textMetrics.setFontSize(textSize);
        int[] itemWidths = new int[visibleItems.length];

        for (int i = 0; i < visibleItems.length; i++) {
            visibleItems[i].setHasTextAndPadding(false);
        }
        int textTotalW;
        int pass = 0;
        // Re-layout the widest multi-word label until the row fits or no such label is left
        while (true) {
            int biggest = -1;
            textTotalW = 0;
            for (int i = 0; i < visibleItems.length; i++) {
                String myText = visibleItems[i].getText();
                itemWidths[i] = visibleItems[i].measureText(textMetrics);
                if(myText != null && !visibleItems[i].isInIcon() &&
                        myText.contains(" ") && (biggest == -1 || itemWidths[i] > itemWidths[biggest])) {
                    biggest = i;
                }
                textTotalW += itemWidths[i];
            }
            // Stops when the total fits on the first pass (or on any pass when strictFit is off),
            // or when no non-icon label containing a space is left to convert.
            if((textTotalW <= totalPadding && (!strictFit || pass == 0)) || biggest == -1) {
                break;
            }
            if(biggest != -1) {
                // Passes the row height and just under half of it to setIconSizeAndPad; the next
                // pass measures this label again.
                visibleItems[biggest].setIconSizeAndPad(itemHeight, (itemHeight/2)-1);
                pass = 1;
            }
        }

        if(textTotalW > totalPadding) {
            // Shrinks the gap so the text would take 70% of the width at its current size, capped
            // at the row height.
            int oHalf = Math.min(height, (int)((double)width * 0.7 / textTotalW * textSize));
            int newTestT = width - oHalf*(visibleItems.length+1);
            if( textTotalW > newTestT){
                // Scales each text width by newTestT/textTotalW so the sum fills what the shrunk
                // gaps leave; each label also gets half a gap of width.
                double ratioS = (double)newTestT/(double)textTotalW;
                int exactHW = oHalf/2;
                for (int i = 0; i < visibleItems.length; i++) {
                    visibleItems[i].setWidth(exactHW+(int)((double)itemWidths[i]*(ratioS)));
                    visibleItems[i].setHeight(height);
                    if(visibleItems[i].isInIcon()){
                        // Labels for which isInIcon holds scale from half the row height instead
                        // of from textSize.
                        visibleItems[i].setTextSize((int)((double)(height/2)*ratioS));
                    } else {
                        visibleItems[i].setTextSize((int)((double)textSize*ratioS));
                    }
                    visibleItems[i].clampFont();
                }
                return true;
            }
        }
        // Spare width is split into n+1 equal parts, and each label takes half of one part on top
        // of its text width; in the example above (1000-750)/4 = 62, so each label gains 31.
        int evenPadding = (width - textTotalW)/(visibleItems.length+1);
        for (int i = 0; i < visibleItems.length; i++) {
            visibleItems[i].setWidth(itemWidths[i]+evenPadding/2);
            visibleItems[i].setHeight(height);
            if(!visibleItems[i].isInIcon()){
                visibleItems[i].setTextSize(textSize);
            }
            visibleItems[i].clampFont();
        }
        return true;
    }
    /**
     * Used only when wrapping is on. Returns false, leaving the equal-split fallback, when the
     * widest label already fits in an equal share of the width left after n+1 gaps. Otherwise each
     * label wraps into that share and narrows to its preferred width; if their sum still exceeds
     * the budget, all widths are scaled by the same ratio, and if it fits, every label goes back
     * to the equal share. For width 600, spacing 10 and two labels the share is 570/2 = 285, so a
     * label 300 wide takes this path.
     */
    private boolean tryCompactLayout() {
        int availableHeightForText = height - verticalPadding*2;
        int totalPadding = width - (spacing * (visibleItems.length+1));

        int textSize = (int)(availableHeightForText * 0.60);
        textMetrics.setFontSize(textSize);

        int w = 0;
        for (int i = 0; i < visibleItems.length; i++) {
            String t = visibleItems[i].getText();
            w = Math.max(w, textMetrics.getTextWidth(t));
        }
        int evenPadding = totalPadding/visibleItems.length;
        if(evenPadding >= w) {
            return false;
        }
        for (int i = 0; i < visibleItems.length; i++) {
            visibleItems[i].setWidth(evenPadding);
        }
        int totalWidth = 0;
        for (int i = 0; i < visibleItems.length; i++) {
            // Height is the space inside the vertical padding; the label lays out its wrapped text
            // before fitToPreferredWidth narrows it.
            visibleItems[i].setHeightAndLayout(availableHeightForText);
            visibleItems[i].fitToPreferredWidth();
            totalWidth+=visibleItems[i].getWidth();
        }
        if(totalWidth > totalPadding) {
            double ratio = (double)totalPadding/(double)totalWidth;
            for (int i = 0; i < visibleItems.length; i++) {
                visibleItems[i].setWidth((int)((double)visibleItems[i].width*ratio));
            }
        } else {
            for (int i=0;i<visibleItems.length;i++) {
                visibleItems[i].setWidth(evenPadding);
            }
        }
        return true;
    }

    /**
     * Dividers start transparent, so they stay invisible until setDividerColor; their width is
     * scaleHeight(1), recomputed at each layout while dividers are on.
     */
    private void createDivider() {
        dividerPaint = AppHost.instance.createPaint();
        dividerPaint.setPaintStyle(PaintStyle.FILL);
        dividerPaint.setColor(ColorName.TRANSPARENT);
        dividerWidth = AppHost.instance.getDisplay().scaleHeight(1);
    }

    @Override
    public void setBackgroundColor(Color color) {
        super.setBackgroundColor(color);
    }

    /**
     * Keeps the given array as items and makes this row the parent of each label.
     */
    public ButtonRow(Component parent, TextLabel[] items) {
        super(parent);
        this.items = items;
        for (int i=0;i<items.length;i++) {
            items[i].setParent(this);
        }
        updateGapForScreen();
    }

    public ButtonRow(Component parent, int count) {
        super(parent);
        items = new TextLabel[count];
        for (int i=0;i<count;i++) {
            items[i] = new TextLabel(this);
        }
        updateGapForScreen();
    }

    public ButtonRow(Component parent, ArrayList<TextArgs> data) {
        super(parent);
        int count = data.size();
        items = new TextLabel[count];
        for (int i=0;i<count;i++) {
            items[i] = new TextLabel(this, data.get(i));
        }
        updateGapForScreen();
    }

    /**
     * actions and listeners are index-aligned; actions sets the count, so listeners must be at
     * least as long.
     */
    public ButtonRow(Component parent, int[] actions, ClickListener[] listeners) {
        super(parent);
        items = new TextLabel[actions.length];
        for (int i=0;i<actions.length;i++) {
            items[i] = new TextLabel(this, actions[i], listeners[i]);
        }
        updateGapForScreen();
    }

    /**
     * actions, text and listeners are index-aligned; the other two must be at least as long as
     * actions.
     */
    public ButtonRow(Component parent, int[] actions, String[] text, ClickListener[] listeners) {
        super(parent);
        items = new TextLabel[actions.length];
        for (int i=0;i<actions.length;i++) {
            items[i] = new TextLabel(this, actions[i], text[i], listeners[i]);
        }
        updateGapForScreen();
    }

    /**
     * The three lists are index-aligned and actions sets the count.
     */
    public ButtonRow(Component parent, ArrayList<Integer> actions, ArrayList<String> text, ArrayList<ClickListener> listeners) {
        super(parent);
        int count = actions.size();
        items = new TextLabel[count];
        for (int i=0;i<count;i++) {
            items[i] = new TextLabel(this, actions.get(i), text.get(i), listeners.get(i));
        }
        updateGapForScreen();
    }

    /**
     * Relabels each item, hidden or shown, whose resource id matches; duplicate ids are all
     * changed, and no match changes nothing.
     */
    public void setItemTextById(int actionId, String text) {
        for (int i=0;i<items.length;i++) {
            if(items[i].getResourceId() == actionId) {
                items[i].setLabel(text);
            }
        }
    }

    public void setWrapping(boolean wrapping) {
        this.overflowWrap = wrapping;
    }

    public final void setGap(int gap) {
        this.gap = gap;
        this.spacing = AppHost.instance.getDisplay().scale(gap);
        // Stops layout's re-derivation from overwriting this gap. ULTRA_MODERN rows still
        // use no spacing.
        this.gapExplicit = true;
    }

    /**
     * Stacked horizontal rows size each label to its preferred width and shrink the row to fit
     * them, instead of filling the given width.
     */
    public void setStacked(boolean b) {
        this.stacked = b;
        for (int i=0;i<items.length;i++) {
            items[i].setShrinkToFit(b);
        }
    }

    public final void setCompact(boolean c) {
        this.compact = c;
    }

    /**
     * Sets each label's own wrapping directly, unlike setWrapping, which only changes the row's
     * layout path.
     */
    public void setItemsFlag(boolean set) {
        for (TextLabel item : items) {
            item.setWrapping(set);
        }
    }

    /**
     * Caps the font size of every item. The labels wrap, since only their wrapping layout fits
     * the text to the label's width and keeps to the cap.
     */
    public void setTextSize(int size) {
        for (TextLabel item : items) {
            item.setMaxWidth(size);
            item.setWrapping(true);
        }
    }

    /**
     * When positive, fixes each label's height in a vertical layout; zero or less derives it from
     * the container height.
     */
    public final void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    /**
     * When positive, also caps the fitted font height of vertical layouts.
     */
    public void setItemPadding(int itemSpacing) {
        this.itemSpacing = itemSpacing;
        for (TextLabel item : items) {
            item.setPadding(itemSpacing);
        }
    }

    /**
     * Turning dividers off keeps the paint and only makes it transparent, and turning them back on
     * reuses that paint, so setDividerColor is needed to show them again.
     */
    public void setDividers(boolean dividers) {
        this.dividers = dividers;
        if(dividers) {
            if(dividerPaint == null) {
                createDivider();
            }
        } else if(dividerPaint != null) {
            dividerPaint.setColor(ColorName.TRANSPARENT);
        }
    }

    /**
     * Creates the paint first when dividers are on and none exists yet.
     */
    public void setDividerColor(Color c) {
        if(dividers && dividerPaint == null) {
            createDivider();
        }
        dividerPaint.setColor(c);
    }

    public void setItemStyle(BorderStyle style) {
        for (TextLabel item : items) {
            item.setStyle(style);
        }
    }

    public void setItemColor(Color color) {
        for (int i=0;i<items.length;i++) {
            items[i].setTextColor(color);
        }
    }

    public void setItemGradient(Color top, Color bottom, FontStyle style) {
        for (int i=0;i<items.length;i++) {
            items[i].setGradient(top, bottom, style);
        }
    }
    public void setFontName(String fontName) {
        textMetrics.setFontName(fontName);
        for (int i=0;i<items.length;i++) {
            items[i].setFont(fontName);
        }
    }

    public void setItemAction(FontStyle style) {
        for (TextLabel item : items) {
            item.setTextEffect(style);
        }
    }

    /**
     * Recreates the measuring paint and picks the gap: 12 on large tablets, 8 on small ones, and 4
     * otherwise or when vertical. onSizeChanged repeats this choice unless setGap was used.
     */
    public void updateGapForScreen() {
        DeviceInfo device = AppHost.instance.getDisplay();
        textMetrics = AppHost.instance.createPaint();
        if(!vertical && device.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET) {
            gap = 12;
        } else if(!vertical && device.screenSize == DeviceInfo.ScreenSize.SMALL_TABLET) {
            gap = 8;
        } else {
            gap = 4;
        }
    }

    /**
     * Read by layout, setPosition and draw; set it before the next onSizeChanged.
     */
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public void setFixedHeight(int height) {
        this.fixedHeight = height;
    }

    /**
     * The index of the shown item at x, y, or -1.
     */
    public int hitIndex(int x, int y) {
        // The index is into visibleItems, so it differs from the items index when an earlier label
        // is hidden.
        if (visibleItems != null) {
            for (int i = 0; i < visibleItems.length; i++) {
                if (visibleItems[i].contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onTouch(TouchEvent event) {
        // Sends the event to each shown label while the point lies inside the row. A handler that
        // triggers onSizeChanged sets laidOut, which ends the loop before visibleItems, possibly
        // replaced by that layout, is read again.
        laidOut = false;
        if(contains(event) && visibleItems != null) {
            for (int i = 0; !laidOut && i < visibleItems.length; i++) {
                if(laidOut) {
                    break;
                }
                visibleItems[i].onTouch(event);
            }
        }
        laidOut = false;
    }


    @Override
    public void draw(Renderer renderer) {
        // Draws the row's own background first, then each label, with a divider after each label
        // except the last.
        super.draw(renderer);
        if(visibleItems == null) {
            return;
        }
        int ox, oy, width, height;
        for (int i = 0; i < visibleItems.length; i++) {
            visibleItems[i].draw(renderer);
            if(dividers && i != visibleItems.length -1) {
                Component item = visibleItems[i];
                if(vertical) {
                    // Vertical dividers run across the column below each label, inset by edgeInset
                    // on both sides and offset by (spacing - dividerWidth)/2 from the label's
                    // bottom.
                    ox = item.getX()+edgeInset;
                    oy = item.getY()+item.getHeight()+(spacing-dividerWidth)/2;
                    width = item.getWidth()-edgeInset*2;
                    height = dividerWidth;
                    renderer.drawRect(ox, oy, width, height, dividerPaint);
                } else {
                    // With spacing 12 and dividerWidth 2 the divider starts 5 pixels to the right
                    // of the label.
                    ox = item.getX()+item.getWidth()+(spacing-dividerWidth)/2;
                    oy = item.getY();
                    width = dividerWidth;
                    height = item.getHeight();
                    renderer.drawRect(ox, oy, width, height, dividerPaint);
                }
            }
        }
    }

    @Override
    public void setPosition(int x, int y) {
        // Places the shown labels using widths from the last layout and spreads the unused length
        // over the gaps.
        super.setPosition(x, y);
        if(visibleItems == null) {
            return;
        }
        if(!vertical) {
            int totalSize = 0;
            for (int i = 0; i < visibleItems.length; i++) {
                totalSize += visibleItems[i].getWidth();
            }
            int free = width - totalSize;
            // Centered rows divide the free space by n+1, uncentered rows by n-1, with max(1, ...)
            // guarding a single uncentered label. For width 1000, labels 200, 250 and 300 and
            // centering, free is 250 and split 62; the 2-pixel remainder adds 1 to the lead, so
            // labels start at 63, 325 and 637 and end 63 from the right.
            int split = free / Math.max(1, visibleItems.length + (centered?1:-1));
            int lookX = x + (centered?split:0);
            lookX += centered?(free-(visibleItems.length+1)*split)/2:0;
            for (int i = 0; i < visibleItems.length; i++) {
                visibleItems[i].setPosition(lookX, y+verticalPadding);
                lookX+=visibleItems[i].getWidth()+split;
            }
        } else {
            if(visibleItems.length > 0) {
                // Every label is assumed to be as tall as the first; the free height after
                // trailingInset is split the same way as in the horizontal case.
                int h = visibleItems[0].getHeight();
                double free = (double)height - (double)trailingInset - (double)(h * visibleItems.length);
                int totalSize = (int)(free / ((double)visibleItems.length + (centered?1.0:-1.0)));
                int lookY = centered?totalSize:0;
                for (int i = 0; i < visibleItems.length; i++) {
                    visibleItems[i].setPosition(x, y+lookY);
                    lookY+=totalSize+h;
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int nw, int containerHeight) {
        DeviceInfo device = AppHost.instance.getDisplay();
        laidOut = true;
        // Without an explicit setGap, the gap is re-derived here, since
        // vertical may have changed after construction.
        if(!gapExplicit) {
            if (!vertical && device.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET) {
                gap = 12;
            } else if (!vertical && device.screenSize == DeviceInfo.ScreenSize.SMALL_TABLET) {
                gap = 8;
            } else {
                gap = 4;
            }
        }

        // A twentieth of the width, e.g. 30 for nw 600; only vertical dividers use it.
        edgeInset = nw/20;

        // The first label's style decides for the whole row; null falls back to the theme setting.
        BorderStyle borderStyle = getItems() != null && getItems().length > 0 ?
                getItems()[0].getStyle() : BorderStyle.EDGED;
        if(borderStyle == null) {
            borderStyle = Settings.modernTheme ?
                    BorderStyle.ULTRA_MODERN : BorderStyle.EDGED;
        }
        if(borderStyle == BorderStyle.ULTRA_MODERN) {
            spacing = 0;
        } else {
            spacing = device.scale(gap);
        }
        if(dividers) {
            dividerWidth = AppHost.instance.getDisplay().scaleHeight(1);
        }
        if(vertical) {
            // Vertical rows turn compact when each item's share of the height, as measured by
            // sizeInches and divided over all items including hidden ones, is below 0.18.
            double wAfterEdge = AppHost.instance.getDisplay().sizeInches(containerHeight);
            wAfterEdge/=(double)items.length;
            compact = (wAfterEdge < 0.18);
        }
        int v = countVisibleItems();
        // With nothing shown, visibleItems becomes null and the row reports zero height, so draw,
        // setPosition and onTouch skip the labels.
        if(v==0) {
            visibleItems = null;
            super.onSizeChanged(nw, 0);
            return;
        } else if(v < items.length) {
            // Copies the shown labels, in order, into a new array.
            visibleItems = new TextLabel[v];
            for (int b = 0, i = 0; i < items.length; i++) {
                if(items[i].isVisible()) {
                    visibleItems[b] = items[i];
                    b++;
                }
            }
        } else {
            visibleItems = items;
        }
        if(vertical) {
            int minItemW = AppHost.instance.getDisplay().scale(20);
            int minItemH = AppHost.instance.getDisplay().scaleHeight(gap);
            // Without itemSize, label height is the height left after gaps of minItemH, split v
            // ways; e.g. containerHeight 400, minItemH 8 and three centered labels give (400-32)/3
            // = 122.
            int h = itemSize>0 ? itemSize : (
                    containerHeight-(minItemH*(v+(centered?1:-1)))
                    )/v;
            int maxW;
            // With no width given, the column is as wide as its widest label at textH plus
            // minItemH, and that width is reported to super.
            if(nw <= 0) {
                int textH = Math.min(h/2, minItemW);
                textMetrics.setFontSize(textH);
                maxW = 0;
                for (int i = 0; i < visibleItems.length; i++) {
                    String test = visibleItems[i].getText();
                    int w = textMetrics.getTextWidth(test);
                    if(w>maxW) {
                        maxW = w;
                    }
                }
                maxW+=minItemH;
                for (int i = 0; i < visibleItems.length; i++) {
                    visibleItems[i].layoutSized(maxW, h, textH);
                }
                super.onSizeChanged(maxW, containerHeight);
            } else {
                super.onSizeChanged(nw, containerHeight);
                // Font height cap per label: itemSpacing if set, otherwise half of each label's
                // share of the height.
                int maxPreferred = itemSpacing>0?itemSpacing:containerHeight/(visibleItems.length==0?1:visibleItems.length)/2;
                int textHeight = Integer.MAX_VALUE;
                for (int i = 0; i < visibleItems.length; i++) {
                    String t = visibleItems[i].getText();
                    // The smallest fitted size is used for all labels, so the column's text has
                    // one size.
                    int fontSize = TextFit.fitFontSize(t, nw, maxPreferred, textMetrics);
                    if(fontSize < textHeight) {
                        textHeight = fontSize;
                    }
                }
                for (int i = 0; i < visibleItems.length; i++) {
                    visibleItems[i].layoutSized(nw, h, textHeight);
                }
            }
        } else {
            if(stacked) {
                // Each shown label takes its preferred width at full height; the row's width
                // becomes their sum plus v-1 gaps.
                for (int i = 0; i < items.length; i++) {
                    if(items[i].isVisible()) {
                        items[i].setHeightAndLayout(containerHeight);
                        int myWith = items[i].getPreferredWidth();
                        items[i].setSize(myWith, containerHeight);
                    }
                }
                int w = 0;
                for (int i = 0; i < items.length; i++) {
                    if(items[i].isVisible()) {
                        w += items[i].getWidth();
                    }
                }
                super.onSizeChanged(w+spacing*(v-1), containerHeight);
            } else {
                super.onSizeChanged(nw, containerHeight);
                if(fixedHeight < 0) {
                    verticalPadding = containerHeight / 10;
                } else {
                    verticalPadding = fixedHeight;
                }
                if(borderStyle == BorderStyle.ULTRA_MODERN) {
                    verticalPadding = 0;
                    // Always true, so ULTRA_MODERN rows never reach the equal split below.
                    if(tryModernLayout()) {
                        return;
                    }
                } else {
                    // Wrapping rows first try tryCompactLayout, which declines when each label
                    // fits an equal share.
                    if (overflowWrap) {
                        if(tryCompactLayout()) {
                            return;
                        }
                    }
                }
                // Equal split after n+1 gaps when centered, n-1 otherwise: nw 900, spacing 12 and
                // three centered labels give (900-48)/3 = 284 each.
                int shownMetrics = nw-spacing*(v+(centered?1:-1));
                int totalContainerWidth = shownMetrics/v;
                int availableHeightForText = containerHeight - verticalPadding*2;
                for (int i = 0; i < visibleItems.length; i++) {
                    // Wrapping labels derive their height from the width; the others get a fixed
                    // size inside the vertical padding.
                    if(overflowWrap) {
                        visibleItems[i].setWidth(totalContainerWidth);
                        visibleItems[i].setHeightAndLayout(availableHeightForText);
                    } else {
                        int viewW = totalContainerWidth;
                        visibleItems[i].setSize(viewW, containerHeight - verticalPadding*2);
                    }
                }
            }
        }
        // Layout also sets laidOut at its start, so the early returns above stop touch dispatch too.
        laidOut = true;
    }

    public final TextLabel[] getItems() {
        return items;
    }

    /**
     * Reflects current visibility, which may differ from visibleItems until the next
     * onSizeChanged.
     */
    public int countVisibleItems() {
        int v = 0;
        for (int i = 0; i < items.length; i++) {
            if(items[i].isVisible()) {
                v++;
            }
        }
        return v;
    }

    public final boolean isVertical() {
        return vertical;
    }

    /**
     * Same lookup as hitIndex: the first shown label containing the point, indexed in
     * visibleItems, or -1 before layout or when none is visible.
     */
    public int indexAt(int px, int py) {
        if(visibleItems == null) {
            return -1;
        }
        for (int i = 0; i < visibleItems.length; i++) {
            if(visibleItems[i].contains(px, py)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes effect at the next onSizeChanged and setPosition, which both count gaps from it.
     */
    public final void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void setTrailingInset(int trailingInset) {
        this.trailingInset = trailingInset;
    }
    public void setItemBorderColor(Color border) {
        for (int i=0;i<items.length;i++) {
            items[i].setBorderColor(border);
        }
    }

    public void setItemHint(String hint) {
        for (int i=0;i<items.length;i++) {
            items[i].setSecondaryText(hint);
        }
    }
}
