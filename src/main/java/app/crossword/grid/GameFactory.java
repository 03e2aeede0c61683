package app.crossword.grid;

import app.bonus.BonusEntry;
import app.bonus.BonusFactory;

/**
 * Each create call returns a new SizedGame.
 */
public class GameFactory implements BonusFactory {

	@Override
	public BonusEntry create() {
		return new SizedGame();
	}

}
