package app.dictionary;

import app.core.AssetCache;

import java.util.HashMap;

/**
 * For each app language, the dictionaries offered for download: the one of that language, and
 * English. No frequency filter is used (0).
 */
public class LanguageTable {
	public static final HashMap groups = new HashMap();

	static {
		groups.put("en", new LanguageGroup(new String[] { "en" }, new int[] { 0 }));
		for (String code : AssetCache.getInstance().getLanguages())
			groups.put(code, new LanguageGroup(new String[] { code, "en" }, new int[] { 0, 0 }));
	}
}
