/*
 * Holds a pack of challenges in the inherited slots array and saves its progress record through a
 * TaggedBuffer. Tag 21 holds the PageStats progress and tag 22 holds savedValue. loadState reads
 * both tags, can recompute rank and weight, and registers the progress with the pack's
 * LanguagePack entry. setId takes the pack's language from the last two digits of the id and loads
 * the matching alphabet used to translate titles. The getTotal and score methods sum one Challenge
 * value over all slots.
 */
package app.book;

import app.core.LanguageIds;
import app.lang.LanguageManager;
import app.lang.LanguageRegistry;
import app.settings.ByteStream;
import app.settings.TaggedBuffer;

public abstract class PackBody extends BodyBase {
    int languageId;
    private PageStats progress;
    String language;

    /**
     * Answered means completed for packs.
     */
    @Override
    public int countAnswered() {
        return countCompleted();
    }

    /**
     * Loads without recomputing rank and weight, so the stored record decides the result. Any
     * exception is treated as a corrupt state, and the method returns false.
     */
    @Override
    public boolean getProgressFromBuffer(ByteStream storage, LanguagePack bookData, int dataHandle, int locale) {
        try {
            loadState(storage, bookData, dataHandle, false);
            LocaleProfile bookStats = bookData.getEntry(locale);
            boolean inProgress = true;
            int bookPagesCompleted = this.progress.rank;
            PageStats pageStats = this.progress;
            // The pack stops counting as in progress once completed (rank) reaches or passes the total
            // (weight).
            if (bookPagesCompleted >= pageStats.weight) {
                inProgress = false;
            }
            // The locale entry gets the status before the in-progress flag is returned.
            bookStats.setStatus(getStatus());
            return inProgress;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("PackBody.getProgressFromBuffer() state file is corrupt, so cannot retrieve progress");
            return false;
        }
    }

    /**
     * Packs always report as not playable.
     */
    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public TaggedBuffer writeState(ByteStream storage) {
        TaggedBuffer buffer = super.writeState(storage);
        // Tags 21 and 22 must match those read back in loadState and readSummary.
        buffer.writeObjectField((byte) 21, this.progress, true);
        buffer.writeIntField((byte) 22, this.savedValue);
        return buffer;
    }

    /**
     * Reads only the progress record and skips every other tag, so savedValue is left as it was.
     */
    @Override
    public void readSummary(ByteStream storage) {
        TaggedBuffer buffer = new TaggedBuffer(storage, false);
        for (byte tag = buffer.readNextType(); tag != 0; tag = buffer.readNextType()) {
            // tag 21 holds the progress record
            if (tag == 21) {
                this.progress = new PageStats();
                buffer.readObjectField(this.progress, false);
            }
        }
    }

    @Override
    public void readState(ByteStream storage, LanguagePack dataHandle, int dataHandle2) {
        loadState(storage, dataHandle, dataHandle2, true);
    }

    @Override
    public void advanceTo(int value) {
        Challenge[] challengeArr = this.slots;
        // Values past the end clamp to slots.length, which getCurrentChallenge treats as no
        // current challenge.
        if (value >= challengeArr.length) {
            this.current = challengeArr.length;
        } else {
            this.current = value;
        }
    }

    /**
     * Sums challenge scores over all slots; an empty pack gives 0.
     */
    public int getScore() {
        int total = 0;
        for (Challenge challenge : this.slots) {
            total += challenge.getScore();
        }
        return total;
    }

    public int getTotalE() {
        int total = 0;
        for (Challenge challenge : this.slots) {
            total += challenge.getSlotCount();
        }
        return total;
    }

    public int getLanguageId() {
        return this.languageId;
    }

    public String getLanguage() {
        return this.language;
    }

    public PageStats getProgress() {
        return this.progress;
    }

    public int getTotalB() {
        int total = 0;
        for (Challenge challenge : this.slots) {
            total += challenge.getMaxValue();
        }
        return total;
    }

    /**
     * The title comes from the current challenge and is translated through the alphabet chosen in
     * setId.
     */
    public String getCurrentTitle() {
        String title = getCurrentChallenge().getTitle2();
        return this.alphabet.translate(title);
    }

    public int getTotalD() {
        int total = 0;
        for (Challenge challenge : this.slots) {
            total += challenge.getAvailableCount();
        }
        return total;
    }

    public int getTotalA() {
        int total = 0;
        for (Challenge challenge : this.slots) {
            total += challenge.getMinValue();
        }
        return total;
    }

    /**
     * With writing true, rank becomes the completed count and weight the slot count. For example,
     * 3 done of 10 slots gives rank 3 and weight 10. The record is then stored in the pack's entry
     * and the book's mode follows the stored selectedMode.
     */
    public void loadState(ByteStream storage, LanguagePack bookData, int dataHandle, boolean writing) {
        TaggedBuffer buffer = new TaggedBuffer(storage, false);
        for (byte tag = buffer.readNextType(); tag != 0; tag = buffer.readNextType()) {
            if (tag == 21) {
                this.progress = new PageStats();
                buffer.readObjectField(this.progress, true);
            } else if (tag == 22) {
                this.savedValue = buffer.readIntField();
            }
        }
        if (writing) {
            this.progress.rank = countCompleted();
            this.progress.weight = this.slots.length;
        }
        // bookData must be a Book for the mode check below, because of the casts.
        bookData.getEntry(this.packId).setSlot(bookData.getSize(), dataHandle, this.progress);
        if (this.progress.selectedMode != ((Book) bookData).mode) {
            ((Book) bookData).setMode(this.progress.selectedMode);
        }
    }

    /**
     * Stamps the progress record with the current wall-clock time in milliseconds.
     */
    public void updateLastPlayed() {
        this.progress.lastSeen = System.currentTimeMillis();
    }

    @Override
    public void saveProgress(ByteStream storage) {
        // Writes only the progress record, with the same false flag that readSummary reads back.
        new TaggedBuffer(storage, true).writeObjectField((byte) 21, this.progress, false);
    }

    /**
     * Example: an id ending in 07 gives k = 7. A k that LanguageRegistry treats as zero falls back
     * to "en" with languageId 1.
     */
    @Override
    public void setId(int fallback) {
        super.setId(fallback);
        // the last two digits select the language
        int k = fallback % 100;
        if (LanguageRegistry.isZeroId(k)) {
            this.languageId = 1;
            this.language = "en";
        } else {
            this.language = LanguageRegistry.codeForId(k);
            this.languageId = LanguageIds.fromCode(this.language);
        }
        // This lookup must come after the language is set.
        this.alphabet = LanguageManager.getInstance().findSpec(this.language);
    }

    @Override
    public Challenge getChallenge(int index) {
        return this.slots[index];
    }

    /**
     * -1 and any index from slots.length up mean no current challenge, and the method returns
     * null.
     */
    @Override
    public Challenge getCurrentChallenge() {
        int i = this.current;
        if (i == -1 || i >= this.slots.length) {
            return null;
        }
        return this.slots[i];
    }

    /**
     * Only the immediately following slot is checked. For example, handle 2 in a three-slot pack
     * gives -1, and a locked next slot also gives -1 and does not skip ahead.
     */
    @Override
    public int nextIndex(int handle) {
        int index = handle + 1;
        Challenge[] challengeArr = this.slots;
        if (index >= challengeArr.length) {
            return -1;
        }
        if (!challengeArr[index].isLocked()) {
            return index;
        }
        return -1;
    }

    @Override
    public int getQuestionCount() {
        return this.slots.length;
    }
}
