/*
 * Abstract Bonus that keeps one LocaleProfile per supported language. A language code is mapped to
 * an id through LanguageIds and matched against the entries, and the code "en" also matches id 1.
 * Lookups that find no match fall back to the first entry. The transient mode value selects timed
 * (1) or practice (2) play.
 */
package app.book;

import app.bonus.Bonus;
import app.core.LanguageIds;
import java.util.ArrayList;

public abstract class LanguagePack extends Bonus {
	protected LocaleProfile[] entries;
	protected int displayNum;
	/**
	 * Transient, so it is not serialized and is zero after deserialization until setMode is
	 * called.
	 */
	protected transient int mode;

	/**
	 * With supportsOverride and "en", the id is forced to 1 instead of being looked up.
	 */
	public void initSingleLanguage(String lang, boolean supportsOverride) {
		entries = new LocaleProfile[1];
		entries[0] = new LocaleProfile();
		entries[0].name = lang;
		if (supportsOverride && lang.equals("en")) {
			entries[0].languageId = 1;
		} else {
			entries[0].languageId = LanguageIds.fromCode(lang);
		}
	}

	/**
	 * Rebuilds the array with one slot per listed code and a trailing English slot. The old first
	 * entry is reused wherever its id matches, which keeps its progress: an old ["fr"] and a list
	 * ["de","fr"] give a new de, the old fr and a new en.
	 */
	public void setLanguages(ArrayList list) { // ArrayList<String>
		LocaleProfile def = null;
		if (entries != null) {
			def = entries[0];
		}
		entries = new LocaleProfile[list.size() + 1];
		for (int i = 0; i < list.size(); i++) {
			String lang = (String) list.get(i);
			int langId = LanguageIds.fromCode(lang);
			if (def != null && def.languageId == langId) {
				entries[i] = def;
			} else {
				entries[i] = new LocaleProfile();
				entries[i].name = lang;
				entries[i].languageId = LanguageIds.fromCode(lang);
			}
		}
		int i = list.size(); // english is always appended after the listed
								// languages
		if (def != null && def.languageId == 1) {
			entries[i] = def;
		} else {
			entries[i] = new LocaleProfile();
			entries[i].name = "en";
			entries[i].languageId = 1;
		}
	}

	/**
	 * Returns the first entry whose id matches, or entries[0] when none matches; null only when
	 * there are no entries.
	 */
	public LocaleProfile getEntryForLanguage(String language, int domainId) {
		if (entries == null) {
			return null;
		}
		int languageId = LanguageIds.fromCode(language);
		for (LocaleProfile entry : entries) {
			if (entry.languageId == languageId || ("en".equals(language) && entry.languageId == 1)) {
				return entry;
			}
		}
		return entries[0];
	}

	public boolean isLocked(int langIdx) {
		return false;
	}

	public String getDisplayName(LocaleProfile entry, int idx) {
		return entry.alias;
	}

	/**
	 * Returns -1 only when entries is null; an unmatched language returns 0, so callers checking
	 * for a negative index still use the first entry.
	 */
	public int indexOfLanguage(String language, int domainId) {
		if (entries == null) {
			return -1;
		}
		int languageId = LanguageIds.fromCode(language);
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].languageId == languageId || ("en".equals(language) && entries[i].languageId == 1)) {
				return i;
			}
		}
		return 0;
	}

	public LocaleProfile[] getEntries() {
		return entries;
	}

	/**
	 * Gives the total of the matched entry, the first entry when the language is unknown, or 0
	 * when there are no entries.
	 */
	public int getGrade(String language, int domainId) {
		int idx = indexOfLanguage(language, domainId);
		if (idx < 0) {
			return 0;
		}
		return entries[idx].total;
	}

	@Override
	public boolean isHidden(int modeId) {
		return false;
	}

	public int getDisplayNum() {
		return displayNum;
	}

	public void setMode(int val) {
		mode = val;
	}

	public boolean isTimedMode() {
		return mode == 1;
	}

	public boolean isPracticeMode() {
		return mode == 2;
	}

	public abstract LocaleProfile getEntry(int idx);

	public void setDisplayNum(int val) {
		displayNum = val;
	}

	/**
	 * Passes the slot through the subclass's getSlotIndex before asking the entry for progress.
	 */
	@Override
	public boolean hasLanguageProgress(String language, int domainId, int slotId, int levelId) {
		int idx = indexOfLanguage(language, domainId);
		if (idx < 0) {
			return false;
		}
		int newSlotId = getSlotIndex(slotId);
		return entries[idx].hasSlotProgress(newSlotId, levelId);
	}

}
