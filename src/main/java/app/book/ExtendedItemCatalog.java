package app.book;

import app.config.AppSettings;

/**
 * The catalog of the game types that CharTypes.usesExtendedCatalog names. It keeps its items as
 * every catalog does.
 */
public class ExtendedItemCatalog extends ItemCatalog {
	public ExtendedItemCatalog(AppSettings set) {
		super(set);
	}
}
