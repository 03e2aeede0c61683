package app.registry;

import app.bonus.Bonus;
import app.bonus.BonusFactory;
import app.store.ItemKind;
import java.util.HashMap;

/**
 * The factory of each kind of catalog item: a catalog makes its items with the factory
 * registered for its kind (AppSettings.kind). A later registration replaces an earlier one.
 */
public class FactoryRegistry {
	private static final HashMap factories = new HashMap();

	public static void register(ItemKind kind, BonusFactory factory) {
		factories.put(kind, factory);
	}

	/**
	 * @return a new, empty item of the kind; the kind must have a factory
	 */
	public static Bonus create(ItemKind kind) {
		return ((BonusFactory) factories.get(kind)).create();
	}
}
