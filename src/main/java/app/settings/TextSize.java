/*
 * Three text sizes, plus one shared choice setting listing them with stored values "1", "2" and
 * "3".
 */
package app.settings;

import app.advert.StringIds;

public enum TextSize {

	Small, Medium, Large;

	public static ChoiceSetting createOptions() {
		SortableList set = new SortableList();
		set.addResourceItem(StringIds.textSizeSmall, "1");
		set.addResourceItem(StringIds.textSizeMedium, "2");
		set.addResourceItem(StringIds.textSizeLarge, "3");
		return set;
	}

	public static final ChoiceSetting sizeOptions = createOptions();

}
