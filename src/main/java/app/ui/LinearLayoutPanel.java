/*
 * Lays out child components one after another along a single axis. Each child carries a size rule:
 * valueType 1 is a proportional weight, 2 an absolute dp size or a negative measuring code, and 3
 * a fill share. onSizeChanged only marks the panel dirty. The next setPosition then runs the
 * layout: it measures absolute children, removes padding and spacing, picks a scaling correction,
 * gives fill children their shares, places each visible child at a running cursor, and totals
 * contentLength. While the panel is not dirty, setPosition just moves the children by the offset.
 * draw and onTouch pass to visible children in list order.
 */
package app.ui;

import app.advert.AppHost;
import app.advert.DeviceInfo;

import app.graphics.Renderer;
import app.graphics.TouchEvent;

import app.hangman.ui.Component;

import app.core.Debug;

import java.util.ArrayList;

/**
 * Panel laying out its children either horizontally or vertically.
 */ 
public class LinearLayoutPanel extends Component {
	 
    /**
     * Set by onSizeChanged and cleared by setPosition. A full layout therefore needs a size change
     * followed by a position call.
     */
    private boolean needsLayout=false;
    /**
     * Holds ChildView entries.
     */
    protected ArrayList children=new ArrayList();
   
    protected boolean layoutVertical; 
    /**
     * In vertical layout this is the sum of the children's content lengths. In horizontal layout
     * each child overwrites it, so it ends as the last visible child's value.
     */
    private int contentLength;
    /**
     * When set, overflowing absolute children are not shrunk.
     */
    private boolean fixedSize;

    /**
     * paddingStart is taken twice off the main axis and offsets the first child. paddingEnd is
     * taken twice off the cross axis and offsets every child on that axis.
     */
    private int paddingStart;
    private int paddingEnd;
    private int spacing;
    /**
     * Scales either the absolute children or the measured ones so that together they fill the main
     * axis.
     */
    private boolean stretchToFit;

    public LinearLayoutPanel(Component parent, boolean vertical)
    {
        super(parent);
        this.layoutVertical=vertical;
    }


    public final void setSpacing(int s)
    {
        this.spacing=s;
    }
    
    public void setStretchToFit(boolean stretch)
    {
        this.stretchToFit = stretch;
    }

    public void setFixedSize(boolean fixedSize)
    {
        this.fixedSize = fixedSize;
    }

    /**
     * The deltas are computed before super.setPosition changes left/top. Example: moving from left
     * 10 to 40 shifts a child at x 15 to 45.
     */
    public void moveChildren(int newx, int newy)
    {
        int dx = newx - left, dy = newy - top;
        
        super.setPosition(newx, newy);
        
        for (int i=0;i<children.size();i++) 
        {
            ChildView c=(ChildView)children.get(i);            

            c.view.setPosition(c.view.left + dx, c.view.top + dy);
        }
    }

    public final void setPaddingEnd(int padding)
    {
        paddingEnd=padding;
    }

    public final void setPaddingStart(int padding)
    {
        paddingStart=padding;
    }

    /**
     * Lays the children out again at the current size; the layout runs at the next setPosition.
     */
    public void relayout()
    {
        // Sets needsLayout through onSizeChanged without changing the size.
        onSizeChanged(width, height);
    }

    
    /**
     * Returns the height of the panel content as computed by the last layout.
     */
    @Override
	public int getContentLength()
    {
        return this.contentLength;
    }
    
    /**
     * Returns the required horizontal size (for this panel).
     */
    @Override
	public int getPreferredWidth()
    {        
        // In vertical layout this is the widest child; in horizontal layout it is the sum of child
        // widths. A vertical ButtonRow is resized to width 0 and the panel height so that it
        // computes its own width, which changes that child's size.
        int w = 0;
        for (int i = 0; i< children.size(); i++)
        {
            ChildView c = (ChildView) children.get(i);
            if (layoutVertical)
            {
                int childWidth;
                if (c.view instanceof ButtonRow && 
                        ((ButtonRow)c.view).isVertical())
                {
                    c.view.setSize(0, this.height);
                    childWidth = c.view.width;
                }
                else
                {
                    childWidth = c.view.getPreferredWidth();
                }
                w = Math.max(w, childWidth);
            }                          
            else
            {
                w += c.view.getPreferredWidth();
            }
        }
        return w;
    }
    
    @Override	
	public void onTouch(TouchEvent e)
    {
        // A touch outside the panel is still forwarded when the content is longer than the panel
        // height. Each visible child is offered the event until one marks it handled.
        if (!contains(e)
                && height >= contentLength) return;

        for (int i=0;i<children.size();i++) 
        {
            ChildView c=(ChildView)children.get(i);
            if (!c.view.isVisible()) continue;
            c.view.onTouch(e);
            if (e.isHandled())
            {
                break;
            }
        }
    }

    @Override	
	public void draw(Renderer g)
    {
        super.draw(g);
        
        for (int i=0;i<children.size();i++) 
        {
            ChildView c=(ChildView)children.get(i);
            if (!c.view.isVisible()) continue;
            c.view.draw(g);
        }
    }

    @Override	
	public void onSizeChanged(int width, int height)
    {
        super.onSizeChanged(width, height);
        needsLayout = true;
    }
    
    @Override	
	public void setPosition(int cx, int cy)
    {
        // With no pending layout, the children are only moved along with the panel.
        if (!needsLayout)
        {
            moveChildren(cx, cy);
            return;
        }
        needsLayout = false;
        super.setPosition(cx, cy);
        
        int w = this.width, h = this.height;

        // In debug builds, absolute sizes are converted from dp again before each layout.
        if (Debug.enabled)
        {
            for (int i=0;i<children.size();i++) 
            {
                ((ChildView)children.get(i)).updateSize();
            }            
        }
        
        // First pass over visible children. numProportion counts all of them (it is used for the
        // gaps), means totals the measured absolute sizes, sum the weights and greedy the fill
        // weights.
        double sum = 0;
        int numProportion = 0;
        int means = 0;
        double greedy = 0;
        for (int i=0;i<children.size();i++) 
        {
            ChildView c=(ChildView)children.get(i);
            if (!c.view.isVisible()) continue;
            ++numProportion;
            if (c.valueType==2) // absolute size
            {
                means += measureChild(c);                
            }
            if (c.valueType==1) // proportional
            {
                sum += c.value;
            }
            if (c.valueType==3) // fill
            {
                greedy += c.value;
            }
        }
        
        if (paddingStart > 0)
        {
            if (this.layoutVertical)
            {
                h -= 2 * paddingStart;
            }
            else
            {
                w -= 2 * paddingStart;
            }
        }
        if (paddingEnd > 0)
        {
            if (this.layoutVertical)
            {
                w -= 2 * paddingEnd;
            }
            else
            {
                h -= 2 * paddingEnd;
            }
        }
        // n visible children have n - 1 gaps. Example: three children with spacing 8 take 16 px
        // off the main axis.
        if (this.spacing > 0)
        {
            if (this.layoutVertical)
            {
                h -= (numProportion - 1) * this.spacing;
            }
            else
            {
                w -= (numProportion - 1) * this.spacing;
            }
        }

        
        // Strategy if there is not enough free space:

        int actual;
        int padding;
        // actual is the main-axis space left after absolute children; padding is the placement
        // cursor, starting at the panel origin plus paddingStart.
        if (layoutVertical)
        {
            actual = h - means;
            padding = cy + paddingStart;
        }
        else
        {
            actual = w - means;
            padding = cx + paddingStart;
        }

        double correction = 1;
        // sumRes totals absolute children with a positive pixel size; sumWidth totals every other
        // visible child. When space is left over, the absolute children are scaled to fill what
        // the others leave; when space runs short, the others are scaled into what the absolutes
        // leave. Example: available 300, others 100, absolutes 150 gives correction 200/150 ≈
        // 1.33.
        if (stretchToFit) 
        {
            int available = layoutVertical? h : w;            
            int sumRes;
            int sumWidth;
            
            sumRes = 0;
            sumWidth = 0;
            
            for (int i=0;i<children.size();i++)
            {                
                ChildView c=(ChildView)children.get(i);
                if (!c.view.isVisible()) continue;

                if (c.valueType == 2 && c.cachedSize > 0) 
                {
                    sumRes += c.cachedSize;
                }
                else
                {
                    sumWidth += measureChild(c);
                }
            }
            if (actual >= 0) 
            {
                correction = (available - sumWidth) / (double)sumRes;
            }
            else
            {
                correction = (available - sumRes) / (double)sumWidth;
            }
        } 
        else 
        {
            if (fixedSize || actual >= 0) 
            {
                correction = 1;
            }
            else
            {
                // Overflow without fixedSize: every absolute child shrinks by the ratio of space
                // to demand, and actual becomes 0, so proportional children get nothing. Example:
                // h = 200, means = 250 gives actual -50 and correction 200/250 = 0.8.
                int sumRes = actual + means, sumWidth = means;
                actual = 0;
                correction = sumRes / (double)sumWidth;
            }
        }
        
        // Fill children share the free space with proportional weights. Each fill child's resolved
        // size is subtracted from actual, so proportional children split only what the fill
        // children did not take.
        if (greedy > 0 && actual > 0)
        {
            int priSize = 0;
            double priLength = sum + greedy;
            
            for (int i=0;i<children.size();i++) 
            {
                ChildView c=(ChildView)children.get(i);
                if (!c.view.isVisible()) continue;
                
                if (c.valueType == 3) 
                {
                    // Example: actual 400, one weight-1 proportional child and one weight-1 fill
                    // child gives priLength 2 and a fill share of floor(400 × 1 / 2) = 200.
                    priSize = (int)Math.floor(actual * (double)c.value / priLength); 
                    
                    if (layoutVertical)
                    {
                        c.view.setSize(this.width, priSize);
                    }
                    else
                    {
                        c.view.setSize(priSize, this.height);                        
                    }
                    if (c.view instanceof LinearLayoutPanel) // Needs content height
                    {
                        c.view.setPosition(0, 0);
                    }
                    
                    if (layoutVertical)
                    {
                        // The child's preferred size after being given its share becomes its
                        // resolved size.
                        c.resolvedSize = c.view.getPreferredHeight();                                    
                    }
                    else
                    {
                        c.resolvedSize = c.view.getPreferredWidth();                                                        
                    }
                    
                    actual -= c.resolvedSize;
                    c.view.height = c.resolvedSize;
                }
            }
        }
        
        // Second pass: sizes and places each visible child at the cursor.
        this.contentLength=0;

        for (int i=0;i<children.size();i++) 
        {
            ChildView c=(ChildView)children.get(i);
            if (!c.view.isVisible()) continue;
            
            if (c.valueType==1)
            {
                // Example: weights 1 and 3 with actual 200 give 50 and 150. The result then passes
                // through measureChild as a plain pixel size.
                c.cachedSize = (int)Math.round(c.value / sum * actual);
                c.cachedSize = Math.max(c.cachedSize, 0);
            }

            int dim;
            // resolvedSize is nonzero once a fill pass or a -4 measurement has set it. It is not
            // cleared here, so such a child keeps using its resolved size in later layouts.
            if (c.resolvedSize == 0)
            {
                int measured;
                if (stretchToFit)
                {
                    // While shrinking (correction below 1), only children with a negative size
                    // code are scaled. While stretching, only children with a nonnegative value
                    // are scaled.
                    if (correction < 1)
                    {
                        if (c.value >= 0)
                        {
                            measured = measureChild(c);
                        }
                        else
                        {
                            measured = (int)(correction *  measureChild(c));
                        }
                    }
                    else
                    {
                        if (c.value >= 0)
                        {
                            measured = (int)(correction * measureChild(c));
                        }
                        else
                        {
                            measured = measureChild(c);
                        }
                    }
                }
                else
                {
                    // Without stretching, every child is scaled by the same correction, which is 1
                    // unless absolute children overflow.
                    measured = (int)(correction *  measureChild(c));
                }
                                
                dim = measured;
                if (layoutVertical)                                    
                {
                    // Each child gets the full inner cross size and its measured length, placed at
                    // the cursor and offset by paddingEnd on the cross axis.
                    c.view.setSize(w, measured);
                    c.view.setPosition(cx + this.paddingEnd, padding);                            
                }
                else
                {
                    c.view.setSize(measured, h);
                    c.view.setPosition(padding, cy + this.paddingEnd);                        
                }

                // When the size came out as 0, or the child uses code -4, the cursor advance is
                // measured again. For -4 this also stores resolvedSize.
                if (dim == 0 || c.cachedSize == -4)
                {
                    dim = (int)(correction * measureChild(c));                    
                }
                // Spacing is added after every child, including the last; it only moves the
                // cursor.
                dim += this.spacing;
            }
            else
            {                
                if (layoutVertical)                                    
                {
                    c.view.setPosition(cx + this.paddingEnd, padding);                            
                }
                else
                {
                    c.view.setPosition(padding, cy + this.paddingEnd);                        
                }
                dim = c.resolvedSize + this.spacing;                
            }
            padding+=dim;
            
            if (this.layoutVertical)
            {
                // Fill children add their resolved size; other children add their own content
                // length.
                if (c.valueType == 3)
                {
                    this.contentLength+=c.resolvedSize;
                }
                else
                {
                    this.contentLength+=c.view.getContentLength();
                }
            }
            else
            {
                this.contentLength = Math.max(c.view.getContentLength(), 0);
            }
        }        
    }

    /**
     * A negative cachedSize selects a measuring rule. Any other value is already a pixel size: an
     * absolute size in pixels or a proportional share.
     */
    private int measureChild(ChildView c)
    {
        if (c.cachedSize==-1) // automatic
        {                
            // A vertical ButtonRow is given width 0 and the panel height first so that its
            // preferred size is computed for that height.
            if (c.view instanceof ButtonRow 
                    && ((ButtonRow)c.view).isVertical())
            {
                // Calculate content size for given width                            
                c.view.setSize(0, this.height);
            }
            
            return layoutVertical? measureVertical(c)
                : measureHorizontal(c);
        } 
        else if (c.cachedSize == -2) // minimum size of this panel
        {
            // Uses this panel's own minimum on the cross axis, not the child's.
            return layoutVertical ? getMinWidth() : getMinHeight(); // Width in vertical layout
        } 
        else if (c.cachedSize == -3) // total of a nested panel's children
        {
            // Needs the child to be a LinearLayoutPanel. Its children are measured with this
            // panel's axis and size, not the nested panel's.
            int sum = 0;
            LinearLayoutPanel linear = (LinearLayoutPanel) c.view;
            for (ChildView child : (ArrayList<ChildView>)linear.children)
            {
                sum += measureChild(child);
            }
            return sum;
        }
        else if (c.cachedSize == -4) // natural size after a layout at full size
        {
            // Sizes the child to this whole panel and lays out a nested panel so that its
            // preferred size is current. The result is kept in resolvedSize, so later layouts
            // place the child without measuring it again.
            c.view.setSize(width, height);
            if (c.view instanceof LinearLayoutPanel)
            {
                c.view.setPosition(0, 0); // Needs content size
            }
            int h;
            if (layoutVertical)
            {
                h = c.view.getPreferredHeight();
            }
            else
            {
                h = c.view.getPreferredWidth();
            }
            c.resolvedSize = h;
            return h;
        }
        else if (c.cachedSize == -5) // natural size
        {
            if (layoutVertical)
            {
                return c.view.getPreferredHeight();                
            }
            else
            {
                // In horizontal layout the child's height is fixed and laid out before its width
                // is read.
                c.view.setHeightAndLayout(this.height);
                return c.view.getPreferredWidth();
            }
        }

        return c.cachedSize;
    }

    private int measureVertical(ChildView c)
    {
        // Falls back to the minimum when the preferred size is zero or negative. measureHorizontal
        // does the same with widths.
        int h = c.view.getPreferredHeight();
        if (h <= 0) h = c.view.getMinHeight();
        return h;
    }
    private int measureHorizontal(ChildView c)
    {
        int w = c.view.getPreferredWidth();
        if (w <= 0) w = c.view.getMinWidth();
        return w;
    }

    /**
     * Adding, inserting or removing a child takes effect only at the next layout, after
     * onSizeChanged and setPosition.
     */
    public void addChild(Component c, int size, int valueType)
    {
        children.add(new ChildView(c, size, valueType));
    }    

    public void insertChild(Component c, int size, int valueType, int index)
    {
        children.add(index, new ChildView(c, size, valueType));
    }    

    @Override
    public String toString()
    {
        return "LayoutPanel [numChildren=" + children.size() + ", layoutVertical=" + layoutVertical
            + ", contentsHeight=" + contentLength + ", " + super.toString() + "]";            
    }
    
    /**
     * value is the raw dp size or weight. cachedSize is a pixel size or a negative measuring code.
     * resolvedSize is a main-axis size fixed during layout.
     */
    private class ChildView
    {
        int value;
        int valueType;
        Component view;
        int resolvedSize;
        int cachedSize;

        public ChildView(Component c, int size, int valType)
        {
            this.view = c;
            this.value = size;
            this.valueType = valType;
            updateSize();
        }

        // Updates "computed" sizes, such as dpToPx
        void updateSize()
        {
            // Only absolute children are converted; other types keep their cachedSize. Vertical
            // panels use scale and horizontal ones use dpToPx, and negative values pass through
            // unchanged as codes.
            if (valueType == 2)
            {
                if (value >= 0)
                {
                    DeviceInfo d = AppHost.instance.getDisplay();
                    if (layoutVertical)
                    {
                        cachedSize = d.scale(this.value);
                    }
                    else
                    {
                        cachedSize = d.dpToPx(this.value);                    
                    }                
                }
                else
                {
                    cachedSize = value;
                }
            }
        }
        
        @Override
        public String toString()
        {
            return "ChildView [value=" + value + ", valType=" + valueType + ", " 
                + view.toString() + "]";
            
        }
    }

    public void insertChildAt(int i, Component child, int size, int valueType)
    {
        children.add(i, new ChildView(child, size, valueType));
    }

    /**
     * Looks the child up by list position; the new rule applies from the next layout.
     */
    public void setChildValueType(int i, int size, int valueType)
    {
        ChildView cv = (ChildView)children.get(i);
        cv.value = size; cv.valueType = valueType;
        cv.updateSize();
    }
    
    /**
     * Changes only the first entry holding this component.
     */
    public void setChildValueTypeFor(Component c, int size, int valueType)
    {
        for (int i = 0; i < children.size(); i++) 
        {
            ChildView cv=(ChildView)children.get(i);
            if (cv.view == c)
            {
                cv.value = size; cv.valueType = valueType;
                cv.updateSize();
                break;
            } 
        }
    }

    public void clearChildren()
    {
        children.clear();
    }

    /**
     * Matches by component identity and removes only the first match.
     */
    public void removeChild(Component child)
    {
        ChildView change = null;
        for (int i=0; i < children.size(); i++)
        {
            ChildView c=(ChildView)children.get(i);
            if (c.view == child) 
            {
                change = c;
                break;
            }
        }
        if (change != null)
        {
            children.remove(change);
        }
    }
    
    /**
     * The new component takes over the old entry's size rule and any cached or resolved sizes.
     */
    public void replaceChild(Component oldChild, Component newChild)
    {
        for (int i = 0; i < children.size(); i++) 
        {
            ChildView c=(ChildView)children.get(i);
            if (c.view == oldChild) 
            {
                c.view = newChild;
                break;
            }            
        }
    }
}
