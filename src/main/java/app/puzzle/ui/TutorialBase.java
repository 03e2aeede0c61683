package app.puzzle.ui;

import app.screen.MainMenuScreen;
import app.settings.ActiveBonus;

public class TutorialBase extends ActiveBonus {
	public TutorialBase(String name, MainMenuScreen host) {
		super(name, host);
	}
}
