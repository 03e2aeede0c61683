package app.store;

/**
 * What a catalog's items are (AppSettings.kind): packs of levels, or scaled coin items.
 */
public enum ItemKind {
	PACK,
	SCALED
}
