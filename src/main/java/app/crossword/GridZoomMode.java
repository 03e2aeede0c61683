/*
 * Three grid zoom modes, each stored as its ordinal plus one; zoomModeLabels offers their labels
 * with values 1 to 3, which CrosswordSettings.getGridZoomMode maps back.
 */
package app.crossword;

import app.crosswordres.CrosswordStrings;
import app.settings.ChoiceSetting;
import app.settings.SortableList;

public enum GridZoomMode {
	ExpandAndPinch, DisplayAll, ExpandFullWidth;

	public static ChoiceSetting zoomModeLabels = createLabels();

	private static ChoiceSetting createLabels() {
		SortableList list = new SortableList();
		list.addResourceWithValue(CrosswordStrings.EXPAND_AND_PINCH_LABEL, 1);
		list.addResourceWithValue(CrosswordStrings.DISPLAY_ALL_LABEL, 2);
		list.addResourceWithValue(CrosswordStrings.EXPAND_FULL_WIDTH_LABEL, 3);
		return list;
	}
}
