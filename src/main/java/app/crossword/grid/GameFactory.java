/*
 * Bonus factory whose create call returns a new SizedGame each time.
 */
package app.crossword.grid;

import app.bonus.Bonus;
import app.bonus.BonusFactory;

public class GameFactory implements BonusFactory {

	@Override
	public Bonus create() {
		return new SizedGame();
	}

}
