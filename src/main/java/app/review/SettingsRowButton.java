/*
 * Draws a square button for a BaseGameView row, shown either as an info icon or as a 3D button
 * with a level number and an optional arrow. setCount and onSizeChanged both call updateImages,
 * which chooses the mode from count, target and locked and loads bitmaps at the current size. draw
 * paints whichever mode is set. A tap inside either plays the next game when the arrow shows, or
 * opens the saved games and logs an event.
 */
package app.review;

import app.advert.AppHost;
import app.advert.ColorName;
import app.book.ItemProgress;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.FontStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.screen.BaseGameView;
import app.settings.Settings;

public class SettingsRowButton extends Component {

    private boolean locked;
    private int arrowOffset;
    private Bitmap2 buttonImage;
    private Bitmap2 infoImage;
    private Bitmap2 arrowImage;
    private Component target;
    private int padding;
    private Canvas2 labelPaint;
    private BaseGameView owner;
    private ItemProgress count;
    private boolean showInfo;
    private boolean showArrow;
    private String countText;

    public SettingsRowButton(Component parent) {
        super(parent);
        // The parent must be a BaseGameView; any other component makes this cast throw.
        this.owner = (BaseGameView)parent;
        this.labelPaint = AppHost.instance.createPaint();
        this.labelPaint.setColor(ColorName.buttonText);
        this.labelPaint.setFontStyle(FontStyle.BOLD);
        this.labelPaint.setHorizontalAlign(Placement.CENTER);
        this.labelPaint.setVerticalAlign(Placement.CENTER);
    }

    @Override
    public void onTouch(TouchEvent touch) {
        // Reacts only to unhandled taps that start inside the button.
        if (touch.isTap() && !touch.isHandled() && contains(touch.getStartX(), touch.getStartY())) {
            if (showArrow) {
                // The arrow branch returns without marking the touch handled.
                owner.playNext();
                return;
            }
            owner.showSavedGames(true, null, owner);
            AppHost.instance.getCache().logGameEvent("game_details");
            touch.setHandled(true);
        }
    }

    @Override
    public void draw(Renderer renderer) {
        super.draw(renderer);
        // Info mode draws only the info icon.
        if (showInfo) {
            renderer.drawImageAt(infoImage, left + padding, top + padding);
            return;
        }
        renderer.drawImageAt(buttonImage, left + padding, top + padding);
        if (arrowImage != null) {
            // The arrow overlaps the button, ending arrowOffset short of the button's right edge.
            renderer.drawImageAt(arrowImage, left + padding + buttonImage.getWidth() - arrowOffset, top + padding);
        }
        if (count != null) {
            // The level number is centred on the button.
            renderer.drawText(countText, left + (width / 2), top + (height / 2), labelPaint);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // The font size is 60% of the width, and the images are reloaded for the new size.
        labelPaint.setFontSize((int)((double)width * 0.6));
        updateImages();
    }

    public void updateImages() {
        boolean infoOnly;
        boolean arrowVisible = true;
        if (count != null) {
            countText = Integer.toString(count.getLevel());
            // Info mode is used unless a target is set and the button is locked.
            if (target != null && locked) {
                infoOnly = false;
            } else {
                infoOnly = true;
            }
            showInfo = infoOnly;
            // The arrow is hidden in info mode or when the app settings mode equals 29.
            if (showInfo || Settings.getAppSettings().mode == 29) {
                arrowVisible = false;
            }
            showArrow = arrowVisible;
        } else {
            showInfo = true;
            showArrow = false;
        }
        // Example: width 100, padding 10 and height 90 give arrowSize 80, size 80 and arrowOffset
        // 40.
        int arrowSize = width - padding * 2;
        int buttonSize = height;
        int size;
        if (showInfo) {
            arrowImage = null;
            buttonImage = null;
            size = Math.min(arrowSize, buttonSize);
            // The bitmap is reloaded only when its width no longer matches.
            if (infoImage == null || infoImage.getWidth() != size) {
                infoImage = AppHost.instance.loadImageFile("base/info.png", size, size);
                return;
            }
            return;
        }
        infoImage = null;
        size = Math.min(arrowSize, buttonSize);
        if (buttonImage == null || buttonImage.getWidth() != size) {
            buttonImage = AppHost.instance.loadImageFile("base/blank_button_3D.png", size, size);
        }
        arrowOffset = arrowSize / 2;
        if (!showArrow) {
            arrowImage = null;
        } else if (arrowImage == null || arrowImage.getWidth() != arrowOffset) {
            arrowImage = AppHost.instance.loadImageFile("base/rounded_triangle.png", arrowOffset, arrowOffset);
        }
    }

    /**
     * New padding takes effect on the next updateImages or draw.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * setTarget and setLocked do not refresh the images; a later setCount or size change applies
     * them.
     */
    public void setTarget(Component target) {
        this.target = target;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Refreshes the mode and images at once.
     */
    public void setCount(ItemProgress count) {
        this.count = count;
        updateImages();
    }
}
