package app.puzzle.ui;

import app.advert.StringIds;
import app.settings.ChoiceSetting;
import app.settings.SortableList;

/**
 * How many columns a word list uses: one, two, or two when a sample entry fits half the width
 * (Smart). Stored as ordinal + 1.
 */
public enum ColumnsMode {
    One, Two, Smart;

    public static final ChoiceSetting choices = createChoices();

    private static ChoiceSetting createChoices() {
        SortableList list = new SortableList();
        list.addStringItem("1", 1);
        list.addStringItem("2", 2);
        list.addResourceWithValue(StringIds.clueModeSmart, 3);
        return list;
    }
}
