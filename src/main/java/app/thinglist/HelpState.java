package app.thinglist;

import app.advert.AppHost;
import app.advert.StringIds;
import app.constants.HelpStrings;
import app.puzzle.ui.GridCell;
import app.puzzle.ui.PuzzleData;
import app.puzzle.ui.PuzzleType;
import app.settings.PreferencesBase;
import app.settings.PrefsManager;
import app.settings.SettingsStore;
import app.strings.CommonStrings;

/**
 * The crossword helper's search state: the search type, the filter toggles (kept in the
 * preferences), hints, the match count given in matches mode, and the notice that lists the
 * active filters.
 */
public class HelpState {
    private final SettingsStore prefs = PrefsManager.getInstance().getDefaultPrefs();
    private final String key = PreferencesBase.getSettingsPrefix() + "crosswordHelp.";
    private final GridCell filter = new GridCell();
    private PuzzleType type;
    private boolean hints;
    /** Results a page may hold; 0 when no match count was given. */
    private int limit;
    private String notice;

    public HelpState() {
        reload();
    }

    /** Reads the type and the filters back from the preferences. */
    public void reload() {
        type = PuzzleType.values()[prefs.getIntWithDefault(key + "type", PuzzleType.CROSSWORD.ordinal())];
        filter.across = prefs.getBoolean(key + "across", false);
        filter.hidden = prefs.getBoolean(key + "hidden", false);
        filter.solved = prefs.getBoolean(key + "solved", false);
        filter.check = prefs.getBoolean(key + "check", false);
        hints = prefs.getBoolean(key + "hints", true);
    }

    /** Clears the filters and the match count. */
    public void reset() {
        setAcross(false);
        setHidden(false);
        setSolved(false);
        setCheck(false);
        limit = 0;
        update();
    }

    /** Builds the notice: the names of the active filters, or none. */
    public void update() {
        StringBuffer text = new StringBuffer();
        append(text, filter.across, StringIds.ACROSS);
        append(text, filter.hidden, CommonStrings.HIDDEN);
        append(text, filter.solved, CommonStrings.SOLVED);
        append(text, filter.check, StringIds.CHECK);
        append(text, !filter.locked, HelpStrings.EXTRA_FILTERS);
        notice = text.toString();
    }

    private void append(StringBuffer text, boolean active, int id) {
        if (!active)
            return;
        if (text.length() > 0)
            text.append(", ");
        text.append(AppHost.instance.getString(id));
    }

    public String getNotice() {
        return notice;
    }

    public GridCell getFilter() {
        return filter;
    }

    public int getLimit() {
        return limit;
    }

    /** A user's choice is kept for the next start; a type given by matches mode is not. */
    public void setType(PuzzleType type, boolean save) {
        this.type = type;
        if (save) {
            prefs.setInt(key + "type", type.ordinal());
            prefs.commit();
        }
    }

    public PuzzleType getType() {
        return type;
    }

    /**
     * The number of matches the caller already knows; searches return at most that many. Like
     * the type in matches mode, it is not kept for the next start.
     */
    public void setMatchCount(int count, boolean save) {
        limit = count;
    }

    /** A new word source gets a new extra-filter page, which starts at its defaults. */
    public void setWordSource(PuzzleData source) {
        filter.locked = true;
    }

    public void setAcross(boolean value) {
        filter.across = value;
        save("across", value);
    }

    public boolean isAcross() {
        return filter.across;
    }

    public void setHidden(boolean value) {
        filter.hidden = value;
        save("hidden", value);
    }

    public boolean isHidden() {
        return filter.hidden;
    }

    public void setSolved(boolean value) {
        filter.solved = value;
        save("solved", value);
    }

    public boolean isSolved() {
        return filter.solved;
    }

    public void setCheck(boolean value) {
        filter.check = value;
        save("check", value);
    }

    public boolean isCheck() {
        return filter.check;
    }

    public void setHints(boolean value) {
        hints = value;
        save("hints", value);
    }

    public boolean isHints() {
        return hints;
    }

    private void save(String name, boolean value) {
        prefs.saveBoolean(key + name, value);
        prefs.commit();
    }
}
