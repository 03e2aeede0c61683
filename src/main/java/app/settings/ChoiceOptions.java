/*
 * Holds one shared choice setting, built once at class load, with two entries whose stored values
 * are "1" and "2".
 */
package app.settings;

import app.advert.StringIds;

public abstract class ChoiceOptions {
	public static ChoiceSetting createChoices() {
		SortableList set = new SortableList();
		set.addResourceItem(StringIds.firstChoice, "1");
		set.addResourceItem(StringIds.secondChoice, "2");
		return set;
	}

	public static final ChoiceSetting choices = createChoices();
}
