package app.book;

import app.bonus.Bonus;
import app.bonus.BonusFactory;

/**
 * Each call returns a new, empty Book; its tree is built when its catalog row is read
 * (Book.readProperties).
 */
public class BookFactory implements BonusFactory {

	@Override
	public Bonus create() {
		return new Book();
	}

}
