package app.puzzle.ui;

import app.hangman.ui.Component;
import app.hangman.ui.FadingScrollBase;

/**
 * ScrollableBase - scrollable component (grid or list of words).
 *
 */
public abstract class ScrollableBase extends FadingScrollBase {
    protected int horizontalOffset = 0;
    protected int verticalOffset = 0;
    protected int fullWidth;
    protected int fullHeight;
    protected boolean scrollLocked;
    protected boolean horizontalScroll;

    /**
     * Create a scrollable panel.
     *
     * @param parent the parent component
     */
    public ScrollableBase(Component parent) {
        super(parent, false);
    }

    /**
     * Locks the current scroll mode.
     *
     * @param locked if true, prevents scroll mode changing
     */
    public void setLocked(boolean locked) {
        // Locking clears the horizontal flag but does not call setVertical.
        this.scrollLocked = locked;
        if (locked) {
            this.horizontalScroll = false;
        }

    }

    /**
     * Specifies horizontal scrolling of the puzzle grid.
     *
     * @param horizontal if true, will scroll from left to right
     */
    public void setHorizontalScroll(boolean horizontal) {
        // While locked, only vertical scrolling is allowed.
        if (this.scrollLocked) {
            horizontal = false;
        }

        this.horizontalScroll = horizontal;
        this.setVertical(!horizontal);
    }

    /**
     * Only the active axis is updated. Example: fullHeight 1000 and height 400 clamp an offset of
     * 700 to 600. Content smaller than the view always gets 0.
     */
    public void setScrollOffset(int offset) {
        if (this.horizontalScroll) {
            this.horizontalOffset = offset;
            if (this.fullWidth < this.width) {
                this.horizontalOffset = 0;
            } else if (offset > this.fullWidth - this.width) {
                this.horizontalOffset = this.fullWidth - this.width;
            }
        } else {
            this.verticalOffset = offset;
            if (this.fullHeight < this.height) {
                this.verticalOffset = 0;
            } else if (offset > this.fullHeight - this.height) {
                this.verticalOffset = this.fullHeight - this.height;
            }
        }

    }

    @Override
    public int getOffset() {
        return this.horizontalScroll ? this.horizontalOffset : this.verticalOffset;
    }

    @Override
    public int getRange() {
        // The full content size along the active axis.
        return this.horizontalScroll ? this.fullWidth : this.fullHeight;
    }
}
