package app.puzzle.ui;

import app.hangman.ui.Component;

/**
 * The panel a game screen lays its board, word list and status bar out in. While active the
 * status bar sits in the settings row (BaseGameView.startBackgroundTask, hideOverlay).
 */
public class HelpOverlay extends Component {
	private boolean active;

	public HelpOverlay(Component parent) {
		super(parent);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isShowing() {
		return isVisible();
	}

	public void hide() {
		setVisible(false);
	}

	/** The panel the game's background is drawn on. */
	public Component getComponent() {
		return this;
	}
}
