package app.puzzle.ui;

import app.screen.MainMenuScreen;
import app.settings.ActiveBonus;

public class Platform extends ActiveBonus {
	public Platform(String name, MainMenuScreen host) {
		super(name, host);
	}
}
