package app.dictionary;

import app.core.AssetCache;

import java.util.HashMap;

/**
 * For each app language, the dictionaries offered for download: the one of that language, and
 * English; the English app offers every language. No frequency filter is used (0).
 */
public class LanguageTable {
	public static final HashMap groups = new HashMap();

	static {
		java.util.ArrayList<String> all = AssetCache.getInstance().getLanguages();
		all.add(0, "en");
		groups.put("en", new LanguageGroup(all.toArray(new String[0]), new int[all.size()]));
		for (String code : AssetCache.getInstance().getLanguages())
			groups.put(code, new LanguageGroup(new String[] { code, "en" }, new int[] { 0, 0 }));
	}
}
