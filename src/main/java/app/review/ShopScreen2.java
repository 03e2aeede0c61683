package app.review;

import java.util.ArrayList;

import app.book.ItemNode;
import app.graphics.TouchEvent;
import app.hangman.ui.ScrollBar;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.settings.GamePreferences;
import app.ui.LinearLayoutPanel;

/**
 * Displays the pack tree in a scrollable list.
 * <p>
 * Acts as a thin shell: owns a {@link LinearLayoutPanel} holding
 * a {@link ScrollBar} that wraps a {@link PackTreeView} which renders
 * all the pack and child parchment rows.
 * <p>
 * All scrolling is handled by the ScrollBar; the PackTreeView
 * simply reports its total content height via {@link PackTreeView#getContentLength()}.
 *
 * @see PackTreeView
 * @see ScrollBar
 */
public class ShopScreen2 extends GameScreen implements PackTreeView.PackTreeListener {
    private ScrollBar scrollPanel;
    private PackTreeView packTree;
    private LinearLayoutPanel toolbar;
    private BaseScreen returnScreen;




    /**
     * Constructs the shop screen.
     *
     * @param gameHost     the game view
     * @param title        screen title
     * @param returnScreen screen to return to
     */
    public ShopScreen2(BaseGameView gameHost,String title,BaseScreen returnScreen) {
        super(title,returnScreen);


        buildLayout();
        this.returnScreen = returnScreen;

        // Pack tree view + scrollable wrapper
        packTree = new PackTreeView(gameHost,this,gameHost.getStore(),this, (GamePreferences) gameHost.getSettings());
        scrollPanel = new ScrollBar(this);
        scrollPanel.setContent(packTree);
        scrollPanel.setBackgroundImage("shop_dv/leather_full.jpg");
        scrollPanel.setBackgroundMode(1);

        // Wrap scroll panel in a LinearLayoutPanel
        toolbar = new LinearLayoutPanel(this, true);
        toolbar.addChild(scrollPanel, 100, 1);

        toolbar.relayout();
        setContent(toolbar);
    }

    /**
     * Called by the child view when the selected pack has been computed.
     * Lays out the tree again if asked, refreshes the scroll range and
     * scrolls to the selected row.
     *
     * @param selectedIndex index of the newly selected pack row
     * @param advance      true if the tree should be laid out again
     */
    @Override
    public void onPackChanged(int selectedIndex, boolean advance) {
        // advance is true only from setPack after a layout has run; the relayout refits titles for
        // the new packs. Every row above the selected pack is a collapsed pack row, so index ×
        // stride gives its offset.
        if(advance) packTree.setSize(width, height);
        scrollPanel.refreshRange();
        scrollPanel.scrollTo(selectedIndex * packTree.getRowStride());
    }

    @Override
    protected void goBack2() {
        super.goBack2();
        if(parent == returnScreen) return;
        setParent(returnScreen);
    }

    @Override
    public void onTouch(TouchEvent event) {
        if (scrollPanel.contains(event)) {
            scrollPanel.onTouch(event);
            if (event.isTap()) {
                // Tap coordinates are converted to content coordinates from the previous pointer
                // position plus the scroll panel's leading inset.
                int locY = event.getPrevY() - packTree.getY()+scrollPanel.getLeadingInset();
                int locX = event.getPrevX()-packTree.getX();
                packTree.handleClick(locX,locY);
                // A tap can change the selected pack and with it the content height.
                scrollPanel.refreshRange();
            }
            return;
        }
        super.onTouch(event);
    }

    @Override
    public void onStart() {
        // Set before super.onStart so the next layout recomputes states and selection, as after
        // returning from a game.
        packTree.setReload(true);
        super.onStart();

    }

    public void setPacks(ItemNode currentParent, ArrayList items, int level) {
        packTree.setPack(currentParent,items,level);
    }
}
