package app.book;

import app.bonus.BonusEntry;
import app.bonus.BonusFactory;

/**
 * Each call returns a new QuizPack, which starts in mode 2.
 */
public class QuizPackFactory implements BonusFactory {

	@Override
	public BonusEntry create() {
		return new QuizPack();
	}

}
