package app.store;

/**
 * What a catalog's items are (AppSettings.kind): packs of levels, scaled coin items, or books
 * (a tree of chapters and sections of levels).
 */
public enum ItemKind {
	PACK,
	SCALED,
	BOOK
}
