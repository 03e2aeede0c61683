/*
 * Builds the choice lists offered for the clue display setting. Each option's value is the
 * matching constant's ordinal plus one, so Smart is 1 and ArrowHideOtherSmart is 6.
 */
package app.crossword;

import app.advert.StringIds;
import app.labels.CrosswordLabels;
import app.settings.ChoiceSetting;
import app.settings.SortableList;

public enum ClueDisplayMode {
    Smart, ClueList, PortraitSingleLandscapeList, SingleClueBeneath, OnNeed, ArrowHideOtherSmart;

    /**
     * Holds five options, with the arrow mode left out.
     */
    public static ChoiceSetting basicOptions = buildOptions(false);
    /**
     * Holds all six options, including the arrow mode.
     */
    public static ChoiceSetting extendedOptions = buildOptions(true);

    /**
     * The flag only decides whether the sixth entry is appended after the shared five.
     */
    private static ChoiceSetting buildOptions(boolean useArrowMode) {
        SortableList options = new SortableList();
        options.addResourceWithValue(StringIds.clueModeSmart, 1);
        options.addResourceWithValue(CrosswordLabels.clueModeClueList, 2);
        options.addResourceWithValue(CrosswordLabels.clueModePortraitSingleLandscapeList, 3);
        options.addResourceWithValue(CrosswordLabels.clueModeSingleClueBeneath, 4);
        options.addResourceWithValue(CrosswordLabels.clueModeOnNeed, 5);
        if (useArrowMode) {
            options.addResourceWithValue(CrosswordLabels.clueModeArrowHideOtherSmart, 6);
        }
        return options;
    }
}
