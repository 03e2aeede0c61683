/*
 * Makes a new QuizPack, which starts in practice mode, for BonusFactory callers.
 */
package app.book;

import app.bonus.Bonus;
import app.bonus.BonusFactory;

public class QuizPackFactory implements BonusFactory {

	@Override
	public Bonus create() {
		return new QuizPack();
	}

}
