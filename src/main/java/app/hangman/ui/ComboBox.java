/*
 * Shows the current choice as a label beside an icon inside a rounded border and, when tapped,
 * opens an ItemList popup that initPopup builds from ints, strings or a bare count. Picking a row
 * comes back through onIndexChanged, which updates the label, notifies the SelectionCallback and
 * dismisses the popup. Layout runs in two steps: onSizeChanged decides compact mode, icon size and
 * label size, then setPosition places the icon and label, so both must run after a size change. In
 * centered mode the label fills the box scaled by scale, which setScale locks and resetScale
 * releases.
 */
package app.hangman.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.effect.Point2;
import app.screen.ScreenHolder;

/**
 * A combo-box component that displays the currently selected item and a dropdown ItemList for all possible choices.
 */
public class ComboBox extends Component implements IndexListener {
    /**
     * True when compacting is allowed and the box is under 0.7 inches wide; the icon then sits
     * centered above a label half the box tall.
     */
    private boolean compact;
    private int iconX;
    private int iconSize;
    /**
     * Null until one of the item setters runs initPopup; each such call replaces the previous
     * list.
     */
    private ItemList popup;
    private SelectionCallback selectionCallback;
    private String selectedItem;
    private Bitmap2 icon;
    /**
     * Last image loaded in onSizeChanged, kept so restoreIcon can undo an icon given to setIcon.
     */
    private Bitmap2 cachedIcon;
    protected TextLabel2 label;
    protected int arrowSize;
    private Canvas2 borderPaint;
    private String iconPath;
    private Canvas2 fillPaint;
    protected boolean centerLabel;
    private boolean allowCompact = true;
    /**
     * textScale is the scale setDisplayText picked for the text length; scale is the one in use,
     * and scaleLocked, set by setScale, stops setDisplayText from changing it.
     */
    private double textScale = 0.95;
    private double scale = textScale;
    private boolean scaleLocked;

    public ComboBox(Component parent, String fileName) {
        super(parent);
        this.iconPath = fileName;
        borderPaint = AppHost.instance.createPaint();
        borderPaint.setColor(ColorName.DEFAULT);
        borderPaint.setPaintStyle(PaintStyle.STROKE);
        fillPaint = AppHost.instance.createPaint();
        fillPaint.setColor(ColorName.FILL);
        fillPaint.setPaintStyle(PaintStyle.FILL);
        label = new TextLabel2(this);
        label.setShrinkToFit(true);
        label.setAlignment(Placement.LEFT);
        label.setBackground(null);
    }

    /**
     * Set the new integer items available to the user as possible values.
     *
     * @param items         the new items
     * @param selectedIndex the currently selected index
     */
    public void setIntItems(int[] items, int selectedIndex) {
        initPopup(items, null, items.length, selectedIndex);
    }

    private void initPopup(int[] items, String[] strings, int count, int selectedIndex) {
        ItemList pop;
        // Integer items win over strings, and a bare count is used only when both arrays are null.
        if (items != null) {
            pop = new ItemList(this, items, this);
        } else if (strings != null) {
            pop = new ItemList(this, strings, this);
        } else {
            pop = new ItemList(this, count, this);
        }

        this.popup = pop;

        // A negative index keeps the list's own default selection and leaves the label text as it
        // was.
        if (selectedIndex >= 0) {
            popup.setSelectedIndex(selectedIndex);
        }

        popup.setScrollable(true);
        popup.setOwner(this);
        popup.setVisibleRows(2);
        popup.setMargin(0);
        popup.setAutoClose(true);

        if (selectedIndex >= 0) {
            // Reads the index back from the list, so the label shows whatever selection the list
            // actually kept.
            selectedItem = popup.getItemText(popup.getSelectedIndex());
            label.setText(selectedItem);
        }
    }

    /**
     * Set the new String items available to the user as possible values.
     *
     * @param items         the new items
     * @param selectedIndex the currently selected index
     */
    public void setStringItems(String[] items, int selectedIndex) {
        initPopup(null, items, items.length, selectedIndex);
    }

    public void setCentered(boolean centered) {
        // Centering also switches the label to the neutral colour; the layout follows on the next
        // size or position change.
        this.centerLabel = centered;
        label.setTextColor(ColorName.NEUTRAL);
    }

    public void setDisplayText(String text) {
        selectedItem = text;
        label.setText(text);
        if (!scaleLocked) {
            // Texts of one or two characters get 0.85 and longer ones 0.95; only a change reruns
            // size and position, e.g. going from "12" to "123" moves scale from 0.85 to 0.95 and
            // resizes the label.
            double ss = text.length() <= 2 ? 0.85 : 0.95;
            textScale = ss;
            if (ss != scale) {
                scale = ss;
                setSize(width, height);
                setPosition(left, top);
            }
        }
    }

    public void setLabelColor(Color color) {
        label.setTextColor(color);
    }

    public void setFillColor(Color color) {
        if (color == null) {
            // Null removes the fill, so draw paints only the border.
            fillPaint = null;
        } else {
            fillPaint = AppHost.instance.createPaint();
            fillPaint.setColor(color);
            fillPaint.setPaintStyle(PaintStyle.FILL);
        }
    }

    public void setIcon(Bitmap2 image) {
        this.icon = image;
    }

    public void setSelectionListener(SelectionCallback callback) {
        this.selectionCallback = callback;
    }

    public void setCompactAllowed(boolean allowed) {
        this.allowCompact = allowed;
    }

    @Override
    public void onTouch(TouchEvent t) {
        // Only taps that land inside the box open the popup or notify.
        if (!t.isTap() || !contains(t)) {
            return;
        }
        if (popup != null) {
            Component host = ScreenHolder.instance.getMainView();
            int x = host.width;
            // The popup is placed by the host's width and the space left below this box, e.g. host
            // height 800, top 100 and height 50 give y = 650.
            int y = host.height - top - height;
            ScreenHolder.instance.showPopupAtPosition(popup, x, y);
        } else if (selectionCallback != null) {
            selectionCallback.onSelectionChanged(this);
        }
    }

    @Override
    public void draw(Renderer g) {
        if (!centerLabel) {
            // Corner radius and icon inset are 1.5 or 2 arrow sizes, e.g. 6 or 8 pixels when
            // arrowSize is 4.
            int mm = compact ? (int) (arrowSize * 1.5) : arrowSize * 2;
            if (fillPaint != null) {
                g.drawGradientBox(left, top, width, height, mm, mm, fillPaint);
            }
            // The border is shrunk by half an arrow size in each dimension.
            g.drawGradientBox(left, top, width - arrowSize / 2, height - arrowSize / 2, mm, mm, borderPaint);
            g.drawImageAt(icon, iconX, top + mm);
        } else {
            // Centered mode draws no border; the fill covers only the middle half of the box and
            // the icon sits at the top-left corner.
            if (fillPaint != null) {
                g.drawRectF(left + width / 4, top + height / 4, width / 2, height / 2, fillPaint);
            }
            g.drawImageAt(icon, left, top);
        }
        label.draw(g);
    }


    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        int mm = compact ? (int) (arrowSize * 1.5) : arrowSize * 2;
        if (centerLabel) {
            // A zero scale skips centering and puts the label at the box's corner.
            if (scale != 0.0) {
                label.setPosition(x + (width - label.getPreferredWidth()) / 2, y + (height - label.getPreferredHeight()) / 2);
            } else {
                label.setPosition(x, y);
            }
        } else {
            if (compact) {
                // Compact: the icon is centered horizontally and the label sits below the middle
                // of the box.
                iconX = (width - iconSize) / 2 + x;
                label.setPosition(x + mm, y + height / 2 + arrowSize);
            } else {
                iconX = x + mm;
                // Wide: the label starts past a square area as wide as the box is tall, to the
                // right of the icon.
                label.setPosition(x + height - mm, y + mm);
            }
        }
    }

    @Override
    public void onIndexChanged(int index) {
        // Called by the popup list when a row is picked; the selection, label, callback and
        // dismissal happen in this order.
        popup.setSelectedIndex(index);
        selectedItem = popup.getItemText(index);
        label.setText(selectedItem);
        if (selectionCallback != null) {
            selectionCallback.onSelectionChanged(this);
        }
        ScreenHolder.instance.dismissPopup(popup);
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        // Zero sizes keep the previous layout values.
        if (w == 0 || h == 0) {
            return;
        }
        DeviceInfo dpu = AppHost.instance.getDisplay();
        double ratio = dpu.sizeInches(w);
        compact = allowCompact && ratio < 0.7;
        // Two scaled pixels serve both as the border width and as the unit for insets.
        arrowSize = dpu.scale(2);
        borderPaint.setLineWidth(arrowSize);

        int mm = compact ? 3 * arrowSize : 4 * arrowSize;
        // E.g. h = 60 and arrowSize 4: wide mode gives inset 16 and a 44-pixel icon, compact gives
        // inset 12 and a 24-pixel icon, centered uses the full 60.
        iconSize = centerLabel ? h : compact ? (h - mm) / 2 : h - mm;

        // The icon is reloaded only when its height differs from the new size; this also replaces
        // an icon set with setIcon.
        if (icon == null || icon.getHeight() != iconSize) {
            icon = cachedIcon = AppHost.instance.loadImageFile(iconPath, iconSize, iconSize);
        }

        if (centerLabel) {
            label.setPadding(0);
            if (scale != 0.0) {
                label.setSize((int) (w * scale), (int) (h * scale));
            } else {
                label.setSize(w, h);
            }
            label.setAlignment(Placement.CENTER);
        } else {
            if (compact) {
                label.setSize(w - mm, h / 2);
                label.setAlignment(Placement.CENTER);
            } else {
                // The label gets the width left beside the square icon area.
                label.setSize(w - h, h - mm);
                label.setAlignment(Placement.LEFT);
            }
        }
    }

    /**
     * Center-point of the button.
     */
    public Point2 getCenter() {
        // In centered mode this is the box center; otherwise it is the icon center, using the same
        // inset as draw.
        if (centerLabel) {
            return new Point2(left + width / 2, top + height / 2);
        } else {
            int mm = compact ? (int) (arrowSize * 1.5) : arrowSize * 2;
            return new Point2(iconX + iconSize / 2, top + mm + iconSize / 2);
        }
    }

    /**
     * Current index of the ItemList.
     */
    public int getSelectedIndex() {
        return popup.getSelectedIndex();
    }

    public Bitmap2 getIcon() {
        return icon;
    }

    public boolean isCentered() {
        return centerLabel;
    }

    /**
     * Returns to the length-based scale and reruns layout so the label is resized.
     */
    public void resetScale() {
        scale = textScale;
        scaleLocked = false;
        setSize(width, height);
        setPosition(left, top);
    }

    public void restoreIcon() {
        icon = cachedIcon;
    }

    /**
     * Locks the scale so setDisplayText stops changing it; the label is resized and centered at
     * once, whatever centerLabel is.
     */
    public void setScale(double scale) {
        this.scale = scale;
        scaleLocked = true;
        label.setSize((int) (width * scale), (int) (height * scale));
        label.setPosition(left + (width - label.getPreferredWidth()) / 2, top + (height - label.getPreferredHeight()) / 2);
    }

    public void setPopupSize(int w, int h) {
        popup.setListSize(w, h);
    }

    public void setItemAt(int index, String text) {
        popup.setItem(index, text);
    }

    public void setSelectedIndex(int value) {
        popup.setSelectedIndex(value);
        // Reads back the index the list kept, as initPopup does.
        selectedItem = popup.getItemText(popup.getSelectedIndex());
        label.setText(selectedItem);
    }

    public void setItemCount(int count) {
        // Rebuilds the list from a count with no selection, so the label keeps its previous text.
        initPopup(null, null, count, -1);
    }

    /**
     * Notified after a row is picked from the popup, or on a tap when there is no popup.
     */
    public interface SelectionCallback {
        void onSelectionChanged(ComboBox box);
    }
}
