package app.puzzle.ui;

import app.screen.MainMenuScreen;
import app.settings.ActiveBonus;

public class BaseTutorial extends ActiveBonus {
	public BaseTutorial(String name, MainMenuScreen host) {
		super(name, host);
	}
}
