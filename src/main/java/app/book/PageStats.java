/*
 * Stores one progress slot of a book in one language as tagged fields: visitObject writes each
 * field under its own tag, and visitField reads back one tag at a time. Only positive values are
 * written, so a zero or negative field reloads as 0, and only the tags present overwrite the
 * defaults.
 */
package app.book;

import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;

public class PageStats implements TaggedVisitor {
    /**
     * Correct answers for the slot; Book.setStat keeps the entry total in step with each change.
     */
    public int rank;
    /**
     * Total count, restored into the session's total on resume; Book.getSectionCount takes the
     * first positive one in a chapter.
     */
    public int weight;
    /**
     * Saved width; attachState redistributes the book when it differs, and getPageHeight prefers
     * it when positive.
     */
    public int distWidth;
    public long firstSeen;
    public long lastSeen;
    /**
     * The bonus from PageItem.getBonus, reused while positive.
     */
    public int cachedCount;
    /**
     * Extra points of the session, restored on resume.
     */
    public int width;
    public int totalCount;
    /**
     * Due count saved by onFinish.
     */
    public int heightCount;
    /**
     * Reps saved by onFinish.
     */
    public int stage;
    public int totalE;
    /**
     * Regular events, counted by countEvent.
     */
    public int totalD;
    public int totalB;
    /**
     * Special events, counted by countEvent.
     */
    public int totalA;
    public int totalCountA;
    /**
     * The book's mode (LanguagePack.setMode) when the progress was saved.
     */
    public int selectedMode;

    @Override
    public void visitField(TaggedBuffer buffer, byte tag, boolean flag) {
        // Tags 1 to 12 and 50 to 53 are known. Any other tag is ignored, so records carrying extra
        // tags still load.
        switch(tag) {
            case 1:
                rank = buffer.readIntField();
                break;
            case 2:
                weight = buffer.readIntField();
                break;
            case 3:
                firstSeen = buffer.readLongField();
                break;
            case 4:
                lastSeen = buffer.readLongField();
                break;
            case 5:
                cachedCount = buffer.readIntField();
                break;
            case 6:
                width = buffer.readIntField();
                break;
            case 7:
                heightCount = buffer.readIntField();
                break;
            case 8:
                stage = buffer.readIntField();
                break;
            case 9:
                totalE = buffer.readIntField();
                break;
            case 10:
                totalD = buffer.readIntField();
                break;
            case 11:
                totalB = buffer.readIntField();
                break;
            case 12:
                totalA = buffer.readIntField();
                break;
            default: {
                switch(tag) {
                    case 50:
                        distWidth = buffer.readIntField();
                        break;
                    case 51:
                        totalCount = buffer.readIntField();
                        break;
                    case 52:
                        totalCountA = buffer.readIntField();
                        break;
                    case 53:
                        selectedMode = buffer.readIntField();
                        break;
                    default: {
                        return;
                    }
                }
                return;
            }
        }
    }
    @Override
    public void visitObject(TaggedBuffer buffer, boolean flag) {
        // Tags match visitField's table, and each field is written only when positive.
        if (rank > 0) {
            buffer.writeIntField(((byte) 1), rank);
        }
        if (weight > 0) {
            buffer.writeIntField(((byte) 2), weight);
        }
        if (firstSeen > 0) {
            buffer.writeLongField(((byte) 3), firstSeen);
        }
        if (lastSeen > 0) {
            buffer.writeLongField(((byte) 4), lastSeen);
        }
        if (cachedCount > 0) {
            buffer.writeIntField(((byte) 5), cachedCount);
        }
        if (width > 0) {
            buffer.writeIntField(((byte) 6), width);
        }
        if (heightCount > 0) {
            buffer.writeIntField(((byte) 7), heightCount);
        }
        if (stage > 0) {
            buffer.writeIntField(((byte) 8), stage);
        }
        if (totalE > 0) {
            buffer.writeIntField(((byte) 9), totalE);
        }
        if (totalD > 0) {
            buffer.writeIntField(((byte) 10), totalD);
        }
        if (totalB > 0) {
            buffer.writeIntField(((byte) 11), totalB);
        }
        if (totalA > 0) {
            buffer.writeIntField(((byte) 12), totalA);
        }
        if (distWidth > 0) {
            buffer.writeIntField(((byte) 50), distWidth);
        }
        if (totalCount > 0) {
            buffer.writeIntField(((byte) 51), totalCount);
        }
        if (totalCountA > 0) {
            buffer.writeIntField(((byte) 52), totalCountA);
        }
        if (selectedMode > 0) {
            buffer.writeIntField(((byte) 53), selectedMode);
        }
    }
}
