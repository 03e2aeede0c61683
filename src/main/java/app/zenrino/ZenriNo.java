/*
 * Holds one LetterTile per letter of the alphabet map and builds strings from their state for
 * display and completion checks. entries is indexed by tile position, slots by letter index, and
 * indexMap maps a letter index back to a tile position. Tiles mark the puzzle dirty when lock or
 * placement changes, and rebuildSlotIndex refills slots only then. saveState writes letter indices
 * to the default preferences, reset reloads them into fresh tiles, and restoreState sets them from
 * a byte array.
 */
package app.zenrino;

import app.settings.PrefsManager;
import app.settings.SettingsStore;
import app.lang.AlphabetMap;
import app.settings.PreferencesBase;

import java.util.Random;

public class ZenriNo
{

    private int selectedIndex = -1;
    private boolean dirty = true;
    private AlphabetMap config;
    PreferencesBase owner;
    private LetterTile[] entries;
    private LetterTile[] slots;
    private int[] indexMap;

    public ZenriNo(Random rng, AlphabetMap config, PreferencesBase owner) {
        this.config = config;
        this.owner = owner;
        entries = new LetterTile[config.size()];
        slots = new LetterTile[config.size()];
        indexMap = new int[config.size()];
        for (int i = 0; i < config.size(); i++) {
            entries[i] = new LetterTile(i, this);
        }
    }

    /**
     * Locked or reserved tiles add their own letter and placed tiles add their slot's letter;
     * other tiles add nothing, so the result can be shorter than the alphabet.
     */
    public String getSolvedText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < config.size(); i++) {
            if (entries[i].isLocked() || entries[i].isReserved()) {
                sb.append(config.letterAt(entries[i].getLetterIndex()));
            } else if (entries[i].getSlot() != -1) {
                sb.append(config.letterAt(entries[i].getSlot()));
            }
        }
        return sb.toString();
    }

    public String getSlotText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < config.size(); i++) {
            if (entries[i].isLocked()) {
                sb.append(config.letterAt(entries[i].getLetterIndex()));
            } else {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    public final LetterTile[] getEntries() {
        return entries;
    }

    /**
     * slotIndex is a letter index, mapped through indexMap to the tile that holds that letter.
     */
    public final LetterTile getEntry(int slotIndex) {
        return entries[indexMap[slotIndex]];
    }

    public final int[] getIndexMap() {
        return indexMap;
    }

    public int getEntryCount() {
        return entries.length;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final LetterTile getSelectedEntry() {
        return selectedIndex == -1 ? null : entries[selectedIndex];
    }

    public LetterTile[] getSlots() {
        return slots;
    }

    public String getCurrentText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < config.size(); i++) {
            int slot = entries[i].getSlot();
            if (slot != -1) {
                sb.append(config.letterAt(slot));
            } else {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    public String getHintText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < config.size(); i++) {
            if (entries[i].isHighlighted()) {
                sb.append(config.letterAt(entries[i].getLetterIndex()));
            } else {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * A tile counts as done when it is locked, reserved or placed; with no tiles, the puzzle is
     * complete.
     */
    public boolean isComplete() {
        for (int i = 0; i < entries.length; i++) {
            LetterTile e = entries[i];
            if (!e.isLocked() && e.getSlot() == -1 && !e.isReserved()) {
                return false;
            }
        }
        return true;
    }

    public void saveState() {
        SettingsStore prefs = PrefsManager.getInstance().getDefaultPrefs();
        for (int i = 0; i < entries.length; i++) {
            entries[i].saveLetterIndex(prefs, i);
        }
        prefs.commit();
    }

    /**
     * Locked or reserved tiles go at their letter index and placed unlocked tiles at their slot,
     * so a reserved tile that is also placed fills both positions. The work is skipped while not
     * dirty.
     */
    public final void rebuildSlotIndex() {
        if (!dirty) {
            return;
        }
        for (int i = 0; i < entries.length; i++) {
            slots[i] = null;
        }
        for (int i = 0; i < entries.length; i++) {
            LetterTile e = entries[i];
            if (e.isLocked() || e.isReserved()) {
                slots[e.getLetterIndex()] = e;
            }
            if (!e.isLocked() && e.getSlot() != -1) {
                slots[e.getSlot()] = e;
            }
        }
        dirty = false;
    }

    /**
     * Fresh tiles lose every lock, reservation and placement; a tile with no saved value loads -1,
     * which makes the indexMap write throw ArrayIndexOutOfBoundsException. slots is kept and
     * refilled on the next rebuild.
     */
    public void reset() {
        SettingsStore prefs = PrefsManager.getInstance().getDefaultPrefs();
        entries = new LetterTile[config.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new LetterTile(i, this);
            entries[i].loadLetterIndex(prefs, i);
        }
        indexMap = new int[config.size()];
        for (int i = 0; i < config.size(); i++) {
            indexMap[entries[i].getLetterIndex()] = i;
        }
        dirty = true;
    }

    public final void setSelectedIndex(int value) {
        selectedIndex = value;
    }

    public void setDirty(boolean value) {
        dirty = value;
    }

    /**
     * saved holds one letter index per tile: a shorter array leaves the remaining tiles unchanged,
     * and a longer one throws.
     */
    public void restoreState(byte[] saved) {
        for (int i = 0; i < saved.length; i++) {
            entries[i].setLetterIndex(saved[i]);
        }
        for (int i = 0; i < config.size(); i++) {
            indexMap[entries[i].getLetterIndex()] = i;
        }
    }

}
