/*
 * Shows a vertical column of buttons in a white box with a black border, placed above or below a
 * target component. setPosition drives all layout: it calls layoutBubble to size the buttons and
 * the box, then places the box against the target and sets itself and the button row inside the
 * border. setAnchor must run before setPosition, because both steps read the target.
 */
package app.popup;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.BorderStyle;
import app.hangman.ui.ClickListener;
import app.hangman.ui.Component;
import app.hangman.ui.TextLabel;
import app.ui.ButtonRow;

public class TipBubble extends PromoBase {

    private Canvas2 strokePaint; // border paint
    private Canvas2 fillPaint;   // background fill paint
    private ButtonRow content;   // actual button row UI

    private Placement arrowSide = Placement.TOP;

    private Component target; // component this bubble points to
    private int offsetX;      // optional horizontal offset
    private int offsetY;      // optional vertical offset

    private int arrowX, arrowY;    // computed bubble position
    private int bubbleX, bubbleY;  // computed bubble size

    private int margin;     // outer margin & border width
    private int padding;    // internal padding
    private int spacing;    // spacing between buttons

    private int stackHeight; // total button stack height
    private int bubbleWidth; // inner content width

    public TipBubble(Component parent, int[] ids, String[] strings, ClickListener[] listeners) {
        super(parent);
        content = new ButtonRow(parent, ids, strings, listeners);
        content.setItemStyle(BorderStyle.MODERN);
        content.setDividers(true);
        content.setCentered(false);
        initStyle();
    }

    /**
     * Button height starts from a scaled per-screen base and shrinks when the box would cross the
     * top margin or the bottom edge. Box width comes from the widest visible label. The results
     * stay in the size fields for setPosition.
     */
    private void layoutBubble(int w, int h) {

        // --- choose button size ---
        DeviceInfo info = AppHost.instance.getDisplay();
        DeviceInfo.ScreenSize group = info.screenSize;
        int bw;
        if (group == DeviceInfo.ScreenSize.LARGE_TABLET) bw = 70;
        else if (group == DeviceInfo.ScreenSize.SMALL_PHONE) bw = 40;
        else bw = 50;
        bw = info.scale(bw);

        // --- measure button stack ---
        TextLabel[] clickables = content.getItems();
        // Only visible buttons count. n must end above zero, because both clamp branches divide by
        // it.
        int n = clickables.length;
        for (int k = 0; k < clickables.length; k++) {
            if (!clickables[k].isVisible()) n--;
        }

        // Spacing sits only between buttons, so one gap is taken off: with bw 50, spacing 4 and
        // three buttons, 54 * 3 - 4 = 158.
        stackHeight = (bw + spacing) * n - spacing;

        // --- initial bubble placement ---
        bubbleY = stackHeight + margin * 3;

        // --- anchor logic ---
        if (arrowSide == Placement.TOP) {
            arrowY = target.getY() + offsetY - bubbleY;
            // A box that would rise above the top margin is pinned there and shrunk to the space
            // above the anchor. For an anchor at 120, margin 3, spacing 4 and three buttons,
            // bubbleY becomes 120, stackHeight 111 and bw (111 + 4) / 3 - 4 = 34.
            if (arrowY < margin) {
                arrowY = margin; // clamp to top
                bubbleY = (target.getY() + offsetY); // available space above
                stackHeight = bubbleY - margin * 3;
                bw = (stackHeight + spacing) / n - spacing; // shrink buttons
            }
        } else if (arrowSide == Placement.BOTTOM) {
            // Below the target, the box starts at the target's bottom edge. If it would pass h, it
            // is cut to end one margin short of h.
            arrowY = target.getY() + offsetY + target.getHeight();
            if (arrowY + bubbleY > h) {
                bubbleY = (h - arrowY) - margin;// clamp to bottom
                stackHeight = bubbleY - margin * 3;
                bw = (stackHeight + spacing) / n - spacing; // shrink buttons
            }
        }

        // --- compute width of widest button ---
        TextLabel item = clickables[0];
        // The first button supplies padding, icon gap, paint and corner radius for all of them, so
        // the button array must not be empty.
        int space = item.getInnerPadding() * 2 + item.getIconGap();

        Canvas2 g = item.getTextPaint();
        g.setFontSize(bw / 2);
        int widest = 0;
        for (int j = 0; j < clickables.length; j++) {
            if (clickables[j].isVisible()) {
                int tw = g.getTextWidth(clickables[j].getText());
                if (tw > widest) widest = tw;
            }
        }
        // With widest 80, bw 50, radius 6, margin 3, padding 3 and space 10, bubbleWidth is 142
        // and bubbleX is 142 + 9 + 6 + 10 = 167.
        bubbleWidth = widest + bw + item.getCornerRadius() * 2;
        bubbleX = bubbleWidth + margin * 3 + padding * 2 + space;

        // --- horizontal clamp ---
        if (bubbleX > w) {
            // A box wider than w is cut to w minus one margin, and the inner button width loses
            // the same amount.
            bubbleX = w - margin; // clamp to screen width
            bubbleWidth = bubbleX - margin * 3 - padding * 2 - space;
            // setPosition always overwrites arrowX after this method returns.
            arrowX = 0; // move to the left edge
        }

        // --- apply layout ---
        content.setItemSize(bw);
        // The row and this component both take the full box size. Each visible button then gets
        // the inner width and the final, possibly shrunk, height.
        content.onSizeChanged(bubbleX, bubbleY);
        super.onSizeChanged(bubbleX, bubbleY);
        for (int j = 0; j < clickables.length; j++) {
            if (clickables[j].isVisible()) {
                clickables[j].setWidth(bubbleWidth);
                clickables[j].setHeightAndLayout(bw);

            }
        }
    }

    @Override
    public void onTouch(TouchEvent e) {
        content.onTouch(e);
    }

    @Override
    public void draw(Renderer g) {
        // background
        g.drawRect(arrowX, arrowY, bubbleX, bubbleY, fillPaint);
        // draw children
        content.draw(g);
        // border
        strokePaint.setLineWidth(margin);
        g.drawRect(arrowX, arrowY, bubbleX, bubbleY, strokePaint);
    }

    @Override
    public void setPosition(int x, int y) {
        // The x and y arguments are not used, because the position comes from the target. The
        // box's right edge is lined up with the target's right edge, shifted by offsetX and kept
        // at 0 or more.
        layoutBubble(width, height);

        // horizontal anchor alignment
        arrowX = Math.max(0, (target.getX() + offsetX) - bubbleX + target.getWidth());

        // final vertical anchor adjustment
        if (arrowSide == Placement.TOP) {
            // Here the top clamp is not applied again. After a top clamp, bubbleY equals the
            // anchor y, so this gives 0.
            arrowY = target.getY() + offsetY - bubbleY;
        } else if (arrowSide == Placement.BOTTOM) {
            arrowY = target.getY() + offsetY + target.getHeight();
        }

        // layout button stack
        int sx = (arrowX + margin) + padding;
        // The row starts inside the border on both axes, but gets padding only on the left.
        int sy = arrowY + margin;
        super.setPosition(sx, sy);
        content.setPosition(sx, sy);
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
    }

    public Component getTarget() {
        return target;
    }

    public final TextLabel[] getButtons() {
        return content.getItems();
    }

    public int getButtonCount() {
        return content.countVisibleItems();
    }

    public void setArrowSide(Placement p) {
        arrowSide = p;
    }

    /**
     * The offsets move the anchor point away from the target's position. Both layoutBubble and
     * setPosition read them.
     */
    public void setAnchor(Component aTarget, int offsetX, int offsetY) {
        target = aTarget;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final void setButtonText(int id, String text) {
        content.setItemTextById(id, text);
    }

    public void initStyle() {
        content.updateGapForScreen();
        content.setVertical(true);

        // BLACK stroke paint
        strokePaint = AppHost.instance.createPaint();
        strokePaint.setPaintStyle(PaintStyle.STROKE);
        strokePaint.setColor(ColorName.BLACK);

        // WHITE fill paint
        fillPaint = AppHost.instance.createPaint();
        fillPaint.setPaintStyle(PaintStyle.FILL);
        fillPaint.setColor(ColorName.WHITE);

        DeviceInfo info = AppHost.instance.getDisplay();
        // Margin also serves as the border stroke width in draw.
        margin = info.scale(3);
        content.setTrailingInset(margin);
        padding = info.scale(3);
        spacing = info.scale(4);
        // The row's gap is the same scaled spacing that layoutBubble uses in its stack height.
        content.setGap(spacing);
    }
}
