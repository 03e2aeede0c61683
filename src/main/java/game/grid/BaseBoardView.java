package game.grid;

import app.advert.AppHost;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.playorder.PackItem;
import app.book.GameSession;
import app.screen.BaseGameView;
import app.screen.Updatable;
import app.settings.Settings;
import app.ui.LinearLayoutPanel;

/** Base board view that forwards events and layout to a linear layout panel.
 *
 */
public abstract class BaseBoardView extends BaseGameScreen {


    protected LinearLayoutPanel renderer;

    public BaseBoardView(Component parentPanel, BaseGameView owner,
            Component root, Updatable window, QuizCallbacks callback, int theme) {
        super(parentPanel, owner, root, window, callback, theme);
        // The panel is created with parentPanel as its parent, not this view; every call below
        // reaches it after super.
        renderer = new LinearLayoutPanel(parentPanel, true);
    }

    @Override
    public void onTouch(TouchEvent evt) {
        // Touches go only to the panel and are never passed to the superclass.
        renderer.onTouch(evt);
    }

    @Override
    public void draw(Renderer g) {
        super.draw(g);
        renderer.draw(g);
    }

    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        renderer.setPosition(x, y);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        renderer.onSizeChanged(width, height);
    }

    /** Compute an area value from the given size
     * @param w the available width
     * @param h the available height
     * @return w*h, halved when the compact layout is off, else doubled on non-tablets.
     */
    public int computeArea(int w, int h) {
        // For 100x50 the area is 5000, giving 2500 with the compact layout off, 10000 when it is
        // on for a non-tablet, and 5000 on a tablet; w*h is int and wraps for very large sizes.
        int side = w * h;
        boolean narrow = !AppHost.instance.getDisplay().isTablet();
        if (!Settings.compactLayout) {
            side = side/2;
        }
        else if (narrow) {
            side = side*2;
        }
        return side;
    }
    /** Show a question's prompt */
    public abstract void bindTile(PackItem item, GameSession session);
}
