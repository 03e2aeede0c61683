package app.bonus;

/**
 * Makes a new, empty catalog item of one kind; the catalog then fills it from its properties.
 */
public interface BonusFactory {
	Bonus create();
}
