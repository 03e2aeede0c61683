/*
 * State of one tile in a ZenriNo puzzle: its letter index, its lock, reservation and highlight
 * flags, and the slot a player placed it in, with -1 meaning none. Locking and placement mark the
 * owning ZenriNo dirty so its slot index is rebuilt. The letter index is stored in preferences
 * under a key built from the owner's prefix and the tile position.
 */
package app.zenrino;

import app.settings.SettingsStore;

public class LetterTile
{
    private int letterIndex;
    private boolean locked;
    private boolean reserved;
    private boolean highlighted;
    private int slot = -1;
    private int index;
    private ZenriNo owner;

    public LetterTile(int slot, ZenriNo owner) {
        // The argument becomes the tile's position; the placement slot stays -1.
        this.index = slot;
        this.owner = owner;
    }

    public int getLetterIndex() {
        return letterIndex;
    }

    public int getIndex() {
        return index;
    }

    public int getSlot() {
        return slot;
    }

    public final boolean isLocked() {
        return locked;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isReserved() {
        return reserved;
    }

    public final boolean isPlaced() {
        return !isLocked() && getSlot() != -1 && !isHighlighted();
    }

    public boolean isEmpty() {
        return !locked && !reserved && slot == -1;
    }

    public void saveLetterIndex(SettingsStore prefs, int slot) {
        prefs.setIntValue(
                owner.owner.getPrefix() + "zenriNoEntry." + slot + ".actualLetterIndex",
                letterIndex);
    }

    public void loadLetterIndex(SettingsStore prefs, int slot) {
        letterIndex = prefs.getIntWithDefault(
                owner.owner.getPrefix() + "zenriNoEntry." + slot + ".actualLetterIndex",
                -1);
    }

    public void setLetterIndex(int value) {
        letterIndex = value;
    }

    /**
     * Locking or unlocking both clear any placement.
     */
    public final void setLocked(boolean value) {
        locked = value;
        slot = -1;
        owner.setDirty(true);
    }

    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    public void setReserved(boolean value) {
        reserved = value;
    }

    /**
     * Locked tiles ignore placement; placing clears the highlight.
     */
    public void placeInSlot(int slot) {
        if (locked) {
            return;
        }
        this.slot = slot;
        highlighted = false;
        owner.setDirty(true);
    }

}
