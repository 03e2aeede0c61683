/*
 * Lists the clue filter choices for settings, each valued at its ordinal plus one, and maps a
 * filter back to its label resource id.
 */
package app.crossword;

import app.labels.CrosswordLabels;
import app.settings.ChoiceSetting;
import app.settings.SortableList;

public enum ClueFilter {
    Normal, StraightOnly, GeneralKnowledgeOnly, ;

    public static ChoiceSetting options = buildOptions();

    private static ChoiceSetting buildOptions() {
        SortableList options = new SortableList();
        options.addResourceWithValue(CrosswordLabels.clueFilterNormal, 1);
        options.addResourceWithValue(CrosswordLabels.clueFilterStraightOnly, 2);
        options.addResourceWithValue(CrosswordLabels.clueFilterGeneralKnowledgeOnly, 3);
        return options;
    }

    /**
     * Each current constant has its own case, so none of them reaches the 0 default; a null filter
     * throws NullPointerException at the switch.
     */
    public static int getOptionKey(ClueFilter filter) {
        switch (filter) {
            case Normal:
                return CrosswordLabels.clueFilterNormal;
            case StraightOnly:
                return CrosswordLabels.clueFilterStraightOnly;
            case GeneralKnowledgeOnly:
                return CrosswordLabels.clueFilterGeneralKnowledgeOnly;
            default:
                return 0;
        }
    }
}
