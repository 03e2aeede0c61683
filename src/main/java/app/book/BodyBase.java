package app.book;

import app.lang.Alphabet;
import app.lang.LanguageManager;
import app.lang.LanguageRegistry;
import app.settings.ArrayVisitor;
import app.settings.ByteStream;
import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;

/**
 * The play state of one pack entry: its challenges (slots), the current position among them and
 * the pack id, stored in the tagged format. The challenges are the array under tag 2 of the body
 * object; subclasses create the items (getItemVisitor) and add their own fields.
 */
public abstract class BodyBase implements TaggedVisitor, ArrayVisitor {
    protected static final int MAGIC = 1494512278;

    protected Challenge[] slots = new Challenge[0];
    /**
     * Index of the current challenge, -1 for none.
     */
    protected int current = -1;
    /**
     * Id of this entry in its pack; the last two digits give the language.
     */
    protected int packId;
    protected int tier;
    /**
     * The session's correct count, kept with the state.
     */
    protected int savedValue;
    protected Alphabet alphabet;
    private boolean modified;
    private boolean finished;

    public abstract boolean getProgressFromBuffer(ByteStream source, LanguagePack pack, int version, int locale);

    public abstract boolean isPlayable();

    /**
     * Reads the summary that saveProgress wrote.
     */
    public abstract void readSummary(ByteStream source);

    public abstract void saveProgress(ByteStream output);

    /**
     * Reads the state that writeState wrote, for the given pack.
     */
    public abstract void readState(ByteStream source, LanguagePack pack, int version);

    public abstract void advanceTo(int index);

    public abstract Challenge getChallenge(int index);

    /**
     * @return the challenge being played, or null
     */
    public abstract Challenge getCurrentChallenge();

    /**
     * @return the next index after index that can be reviewed, or -1
     */
    public abstract int nextIndex(int index);

    public abstract int countAnswered();

    public abstract int getQuestionCount();

    public abstract int getLanguageId();

    /**
     * Opens the state record; subclasses add their fields to the returned buffer.
     */
    public TaggedBuffer writeState(ByteStream output) {
        return new TaggedBuffer(output, true);
    }

    /**
     * Writes the progress form of the body (tag 1), read back by readBody.
     */
    public void writeBody(ByteStream output) {
        new TaggedBuffer(output, true).writeObjectField((byte) 1, this, true);
    }

    public boolean readBody(ByteStream source) {
        if (source == null)
            return false;
        TaggedBuffer buffer = new TaggedBuffer(source, false);
        if (!buffer.matchesMagic(MAGIC))
            return false;
        for (byte type = buffer.readNextType(); type != 0; type = buffer.readNextType()) {
            if (type == 1)
                buffer.readObjectField(this, true);
        }
        return true;
    }

    /**
     * Writes the full form of the body (tag 1): the challenges themselves, read back by
     * readHeader.
     */
    public void writeHeader(ByteStream output) {
        new TaggedBuffer(output, true).writeObjectField((byte) 1, this, false);
    }

    public boolean readHeader(ByteStream source) {
        if (source == null)
            return false;
        TaggedBuffer buffer = new TaggedBuffer(source, false);
        if (!buffer.matchesMagic(MAGIC))
            return false;
        for (byte type = buffer.readNextType(); type != 0; type = buffer.readNextType()) {
            if (type == 1)
                buffer.readObjectField(this, false);
        }
        return true;
    }

    /**
     * A body with one language has no language entries.
     */
    public LocaleProfile[] readLanguageEntries(ByteStream source) {
        return null;
    }

    public LocaleProfile[] getLanguageEntries() {
        return null;
    }

    public void setLanguageAndCountry(String language, String country) {
        alphabet = LanguageManager.getInstance().findSpec(language);
    }

    public void onLanguageSet(int languageId) {
        alphabet = LanguageManager.getInstance().findSpec(LanguageRegistry.codeForId(languageId));
    }

    /**
     * Called when the challenge at index has changed.
     */
    public void onProgress(int index) {
        modified = true;
    }

    public int countLanguageAnswers() {
        return countAnswered();
    }

    public int countCurrentAnswered() {
        return getQuestionCount();
    }

    /**
     * Drops the current position, so play starts again in the new order.
     */
    protected void rebuildOrder(boolean changed) {
        current = -1;
        modified = modified || changed;
    }

    @Override
    public void visitObject(TaggedBuffer buffer, boolean isSmall) {
        buffer.writeObjectArrayField((byte) 2, slots, isSmall);
    }

    @Override
    public void visitField(TaggedBuffer buffer, byte tag, boolean isSmall) {
        if (tag == 2)
            buffer.readArrayField((byte) 2, this, isSmall);
    }

    /**
     * The full form sizes the challenge array; the small form reads into the challenges present.
     */
    @Override
    public void visitArray(byte name, int length, boolean isSmall) {
        if (name == 2 && !isSmall)
            slots = new Challenge[length];
    }

    /**
     * Subclasses create the challenges of tag 2.
     */
    @Override
    public TaggedVisitor getItemVisitor(byte name, int index, boolean isSmall) {
        return null;
    }

    public void setId(int id) {
        packId = id;
    }

    public int getPackId() {
        return packId;
    }

    public int getPosition() {
        return current;
    }

    public Challenge[] getChallenges() {
        return slots;
    }

    public Alphabet getAlphabet() {
        return alphabet;
    }

    public int countCompleted() {
        int count = 0;
        for (Challenge challenge : slots) {
            if (challenge.isAnswered())
                count++;
        }
        return count;
    }

    public boolean isComplete() {
        return countAnswered() >= getQuestionCount();
    }

    /**
     * @return 0 before any challenge is answered, 1 while in progress, 2 when complete
     */
    public int getStatus() {
        int done = countCompleted();
        return done == 0 ? 0 : done < slots.length ? 1 : 2;
    }

    public int getScore() {
        int total = 0;
        for (Challenge challenge : slots) {
            total += challenge.getScore();
        }
        return total;
    }

    public void setCorrectCount(int count) {
        savedValue = count;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean value) {
        modified = value;
    }

    public void setRunning(boolean running) {
        finished = !running;
    }

    public boolean isFinished() {
        return finished;
    }
}
