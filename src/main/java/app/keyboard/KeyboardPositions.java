package app.keyboard;

import app.advert.StringIds;
import app.settings.ChoiceSetting;
import app.settings.SortableList;

/**
 * Where the keyboard sits beside the grid in landscape, stored as "1" to "4".
 */
public abstract class KeyboardPositions {
	public static final ChoiceSetting OPTIONS = createOptions();

	private static ChoiceSetting createOptions() {
		SortableList list = new SortableList();
		list.addResourceWithValue(StringIds.ANCHOR_LOWER, 1);
		list.addResourceWithValue(StringIds.ANCHOR_MIDDLE_SPLIT, 2);
		list.addResourceWithValue(StringIds.ANCHOR_MIDDLE_FIT, 3);
		list.addResourceWithValue(StringIds.ANCHOR_CENTER_FIT, 4);
		return list;
	}
}
