package app.review;

import app.book.ItemProgress;
import app.config.AppSettings;
import app.hangman.ui.Component;
import app.screen.ScreenHolder;

/**
 * Behind the game bar's double arrow: switching to another game, which is chosen in the games
 * hub (the default view). The bar hands it the current progress, game view and app settings
 * first; the panel size is kept for the hub's layout.
 */
public class GameSwitcherPanel {

    private GameScreen owner;
    private ItemProgress progress;
    private Component gameData;
    private AppSettings session;
    private int panelWidth;
    private int panelHeight;

    public GameSwitcherPanel(GameScreen owner) {
        this.owner = owner;
    }

    public void updateButtons(ItemProgress progress) {
        this.progress = progress;
    }

    public void setGameData(Component gameData) {
        this.gameData = gameData;
    }

    public void setSession(AppSettings session) {
        this.session = session;
    }

    public void updateRoundId(int width, int height) {
        this.panelWidth = width;
        this.panelHeight = height;
    }

    /**
     * Leaves the current game for the hub's game list.
     */
    public void createControls() {
        ScreenHolder.instance.setMainView(ScreenHolder.instance.getDefaultView());
    }
}
