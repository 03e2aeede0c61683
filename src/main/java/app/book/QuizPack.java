/*
 * LanguagePack for quiz packs. readProperties builds a pack from serialized settings: its display
 * number, extra ids, and a threshold and alias for each language. Cost comes from the current
 * language's threshold; it is tripled when the settings are boosted and is 0 once the pack is
 * done. compareWith orders packs by goal reached, priority, extra-id conflicts, grade and finally
 * alias. New packs start in practice mode.
 */
package app.book;

import app.bonus.Bonus;
import app.config.AppSettings;
import app.core.LanguageIds;
import app.settings.Settings;
import app.settings.Text;

public class QuizPack extends LanguagePack {
	/**
	 * Set by lock or updateLock and never cleared; while set, getCost returns 0.
	 */
	private boolean done;
	private int tier;
	private long purchaseTime, lastPlayed;
	/**
	 * Static and indexed by extra id; while it is null, hasNoConflict is false for every pack.
	 */
	public static boolean[] takenIds;
	private int[] extraIds;
	public static String imageDir = "quiz/packimages";

	public QuizPack() {
		// Mode 2 is the one isPracticeMode tests for.
		setMode(2);
	}

	/**
	 * Marks the pack done when any entry has progress at slot -1, level 0, the same slot
	 * getSlotIndex always maps to.
	 */
	public void updateLock() {
		if (entries != null) {
			for (LocaleProfile entry : entries) {
				if (entry.hasSlotProgress(-1, 0)) {
					done = true;
				}
			}
		}
	}

	/**
	 * Types 2 and 3 add MQ/LQ to the folder and _mq/_lq to the name; other types add neither. For
	 * a pack code other than "QZ" with type 3, the result is "quiz/packimagesLQ/pack_003_lq.jpg".
	 */
	public String buildImagePath(int type) {
		StringBuilder builder = new StringBuilder(imageDir);
		if (type == 2) {
			builder.append("MQ");
		} else if (type == 3) {
			builder.append("LQ");
		}
		builder.append("/pack_");
		if (getPackCode().equals("QZ")) {
			builder.append(Text.padNumber(getDisplayNum(), 3));
		} else {
			builder.append("003");
		}
		if (type == 2) {
			builder.append("_mq");
		} else if (type == 3) {
			builder.append("_lq");
		}
		builder.append(".jpg");
		return builder.toString();
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public void lock() {
		done = true;
	}

	public int[] getExtraIds() {
		return extraIds;
	}

	@Override
	public void readProperties(AppSettings origSettings, String[] names, String[] serialised, int pos) {
		setExtraName(origSettings.extraName);
		setPackCode(origSettings.packCode);
		setGenreFilter("*");
		setLanguageFilter("*");
		// Reads the display number and then the comma-separated extra ids. The rest holds N
		// thresholds followed by N aliases, with N = (length - pos) / 2 counted after those two
		// reads. With a length of 10 and a starting pos of 2, pos is 4 and N is 3: thresholds at 4
		// to 6 (names at the same indexes) and aliases at 7 to 9.
		displayNum = Integer.parseInt(serialised[pos++]);
		// The pack number also names the pack's folder of games and pictures.
		setPackId(displayNum);
		String[] idParts = serialised[pos++].split(",");
		extraIds = new int[idParts.length];
		for (int i = 0; i < extraIds.length; i++) {
			extraIds[i] = Integer.parseInt(idParts[i]);
		}
		entries = new LocaleProfile[(serialised.length - pos) / 2];
		// names and thresholds share the same position
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new LocaleProfile();
			entries[i].name = names[pos];
			entries[i].languageId = LanguageIds.fromCode(entries[i].name);
			entries[i].threshold = Integer.parseInt(serialised[pos]);
			// Copies the threshold into the override and the fallback, so a freshly read pack
			// starts with all three equal.
			entries[i].setOverride(entries[i].threshold);
			entries[i].fallback = entries[i].threshold;
			pos++;
		}
		for (int i = 0; i < entries.length; i++) {
			entries[i].alias = serialised[pos++];
		}
	}

	@Override
	public int getSlotIndex(int index) {
		// Always -1, so hasLanguageProgress checks the same slot as updateLock.
		return -1;
	}

	/**
	 * True only when takenIds exists and none of the pack's extra ids is marked taken; an id
	 * beyond the array's length throws.
	 */
	private boolean hasNoConflict(QuizPack pack) {
		if (takenIds == null) {
			return false;
		}
		int[] ids = pack.getExtraIds();
		for (int i = 0; i < ids.length; i++) {
			if (takenIds[ids[i]]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Thresholds step in tens: below 20 costs 30, 35 costs 60, and 80 or more costs 160.
	 */
	private int priceForLevel() {
		LocaleProfile entry = getEntryForLanguage(Settings.language, Settings.languageIndex);
		if (entry.threshold < 20) {
			return 30;
		} else if (entry.threshold < 30) {
			return 40;
		} else if (entry.threshold < 40) {
			return 60;
		} else if (entry.threshold < 50) {
			return 80;
		} else if (entry.threshold < 60) {
			return 100;
		} else if (entry.threshold < 70) {
			return 120;
		} else if (entry.threshold < 80) {
			return 140;
		} else {
			return 160;
		}
	}

	@Override
	public int compareTo(Object obj2) {
		return compareWith((Bonus) obj2);
	}

	/**
	 * For each new entry in the same language as a matched old one, the old fallback is carried
	 * over and the override is reset to the new threshold. A language with no old match meets
	 * entries[0], whose id differs, so it is left unchanged.
	 */
	public void setEntries(LocaleProfile[] val) {
		if (entries != null && val != null) {
			for (LocaleProfile newEntry : val) {
				LocaleProfile oldEntry = getEntryForLanguage(newEntry.name, newEntry.languageId);
				if (oldEntry.languageId == newEntry.languageId) {
					newEntry.fallback = oldEntry.fallback;
					newEntry.setOverride(newEntry.threshold);
				}
			}
		}
		entries = val;
	}

	public long getLastPlayed() {
		return lastPlayed;
	}

	public int getTier() {
		return tier;
	}

	public void setTier(int tier) {
		this.tier = tier;
	}

	public int getCost() {
		if (done) {
			return 0;
		}
		// A threshold of 45 prices at 80, or 240 when boosted.
		int price = priceForLevel();
		if (Settings.getAppSettings().boosted) {
			return price * 3;
		}
		return price;
	}

	@Override
	public LocaleProfile getEntry(int idx) {
		// Ignores idx and returns the entry for the current language.
		return getEntryForLanguage(Settings.language, Settings.languageIndex);
	}

	@Override
	public String getAlias() {
		LocaleProfile entry = getEntryForLanguage(Settings.language, Settings.languageIndex);
		if (entry != null) {
			return entry.alias;
		}
		return entries[0].alias;
	}

	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public boolean isTimedMode() {
		return false;
	}

	public void setProgress(int n) {
		LocaleProfile entry = getEntryForLanguage(Settings.language, Settings.languageIndex);
		// Sets the current language's total, which getGrade and compareWith read.
		entry.total = n;
	}

	public void setLastPlayed(long lastPlayed) {
		this.lastPlayed = lastPlayed;
	}

	@Override
	public int compareWith(Bonus obj2) {
		QuizPack packB = (QuizPack) obj2;
		String lang = Settings.language;
		// An unknown language gives index 0, so both packs are compared on their first entries.
		int idx = indexOfLanguage(lang, 0);
		LocaleProfile profA = entries[idx];
		boolean goalA = profA.total >= profA.threshold && profA.total >= profA.fallback;
		int idxB = packB.indexOfLanguage(lang, 0);
		LocaleProfile profB = packB.entries[idxB];
		boolean goalB = profB.total >= profB.threshold && profB.total >= profB.fallback;
		if (goalA && !goalB) {
			return 1;
		} else if (!goalA && goalB) {
			return -1;
		}
		if (this.isPriority() && !packB.isPriority()) {
			return -1;
		} else if (!this.isPriority() && packB.isPriority()) {
			return 1;
		}
		boolean conflicts = hasNoConflict(this);
		boolean conflictsB = hasNoConflict(packB);
		if (conflicts && !conflictsB) {
			return 1;
		} else if (!conflicts && conflictsB) {
			return -1;
		}
		int gradeA = getGrade(lang, 0);
		int gradeB = packB.getGrade(lang, 0);
		if (gradeA != gradeB) {
			if (gradeA < gradeB) {
				return 1;
			}
			return -1;
		}
		return profA.alias.compareTo(profB.alias);
	}

	@Override
	public String toString() {
		return "QuizPack [getExtraName()=" + getExtraName() + ", getDisplayNum()=" + getDisplayNum() + "]";
	}

}
