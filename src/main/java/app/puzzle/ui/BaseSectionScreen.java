package app.puzzle.ui;

import app.screen.MainMenuScreen;
import app.settings.ActiveBonus;

public class BaseSectionScreen extends ActiveBonus {
	public BaseSectionScreen(String name, MainMenuScreen host) {
		super(name, host);
	}
}
