/*
 * Back presses first leave the status or editing view for the table, then leave archive mode, and
 * only then return to the parent screen.
 */
package app.review;

import app.settings.Settings;
import app.hangman.ui.Component;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;

/**
 * Screen for loading a saved game; hosts a {@link GameFilesPanel}.
 */
public class LoadGameScreen extends GameScreen {
    GameFilesPanel game;

    public LoadGameScreen(BaseScreen baseScreen) {
        super("LoadGame", baseScreen, Settings.getAppSettings().code == 33 ? "game/game_info.png" : null);
    }

    @Override
    protected void goBack2() {
        if (game.isStatusVisible() || game.isEditing()) {
            game.showTable();
            return;
        }
        if (game.isArchiveMode()) {
            game.leaveArchive();
            return;
        }
        BaseScreen prevScreen = parent;
        if (prevScreen != null) {
            ScreenHolder.instance.setMainView(prevScreen);
        }
    }

    @Override
    protected void onSecondaryPressed() {
        game.showStatus();
    }

    @Override
    public void setContent(Component component) {
        super.setContent(component);
        // The content must be a GameFilesPanel or this cast fails; goBack2 and onSecondaryPressed
        // both use game and need it set first.
        this.game = (GameFilesPanel) component;
    }

    public void setBackEnabled(boolean enable) {
        setSecondVisible(enable);
    }
}
