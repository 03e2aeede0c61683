package app.hangman.model;

import app.book.Challenge;
import app.settings.TaggedBuffer;
import app.survey.AnswerFactory;
import app.survey.Answerable;

/**
 * One hangman word: the word itself (slot 0, the QuestionRecord summary text) and its category
 * (slot 2, the TextAnswer text; its comment, when present, is the word's hint), as the pack data
 * holds them, plus the round's play state: the countdown scene (0 stairs, 1 drawing, 2 walker,
 * 3 boat), the lives left of the total, the keys typed so far and the help used.
 */
public class WordState extends Challenge {
    /**
     * The most lives a scene shows: the drawing scene has a frame for each of eight lost lives.
     */
    public static final int MAX_LIVES = 8;
    private static final byte MODE_ID = 20;
    private static final byte LIVES_ID = 21;
    private static final byte TOTAL_ID = 22;
    private static final byte TYPED_ID = 23;
    private static final byte HINT_ID = 24;

    private int mode;
    private int livesLeft = MAX_LIVES;
    private int totalLives = MAX_LIVES;
    private String typedText;
    private boolean hintShown;
    private boolean lifeUsed;

    /**
     * @param position the word's place in its pack; the words of a pack take the four scenes in
     *                 turn
     */
    public WordState(int position) {
        super(true);
        mode = position % 4;
    }

    @Override
    public int getLevel() {
        return 37;
    }

    @Override
    public int getScore() {
        return isAnswered() ? 1 : 0;
    }

    @Override
    public double getValue() {
        return 1;
    }

    @Override
    public Answerable getRecord() {
        return AnswerFactory.getBasicAnswer(this);
    }

    @Override
    public double getWeight(boolean speed) {
        return 1;
    }

    /**
     * The word to guess, as the pack holds it.
     */
    public String getAnswer() {
        return getRecord().getTitle2();
    }

    /**
     * The countdown scene of this round, 0 to 3.
     */
    public int getCountdownType() {
        return mode;
    }

    /**
     * Moves the round on to the scene of the given stage; the four scenes follow one another.
     */
    public void setStage(int stage) {
        mode = stage % 4;
    }

    public int getLivesLeft() {
        return livesLeft;
    }

    public int getTotalLives() {
        return totalLives;
    }

    /**
     * Sets the lives left, at most MAX_LIVES.
     */
    public void setRevealable(int lives) {
        livesLeft = Math.min(lives, MAX_LIVES);
    }

    /**
     * Sets the total lives, at most MAX_LIVES.
     */
    public void setHintLimit(int lives) {
        totalLives = Math.min(lives, MAX_LIVES);
    }

    /**
     * A wrong key costs a life.
     */
    public void commitKey() {
        if (livesLeft > 0)
            livesLeft--;
    }

    /**
     * A life bought with coins gives one lost life back.
     */
    public void spendLife() {
        if (livesLeft < totalLives)
            livesLeft++;
    }

    /**
     * Marks whether a bought life is in use this round.
     */
    public void setLifeUsed(boolean used) {
        lifeUsed = used;
    }

    /**
     * Whether the word's hint has been shown in the speech bubble this round.
     */
    public boolean shouldShowAnswer() {
        return hintShown;
    }

    public void setHintShown(boolean shown) {
        hintShown = shown;
    }

    /**
     * The keys typed so far, right and wrong, in order; null before the first.
     */
    public String getTypedText() {
        return typedText;
    }

    public void setTypedText(String text) {
        typedText = text;
    }

    /**
     * Whether the word has been guessed.
     */
    public boolean isComplete() {
        return isAnswered();
    }

    @Override
    public void visitField(TaggedBuffer input, byte fieldId, boolean network) {
        super.visitField(input, fieldId, network);
        switch (fieldId) {
        case MODE_ID:
            mode = input.readIntField();
            break;
        case LIVES_ID:
            livesLeft = input.readIntField();
            break;
        case TOTAL_ID:
            totalLives = input.readIntField();
            break;
        case TYPED_ID:
            typedText = input.readStringField();
            break;
        case HINT_ID:
            hintShown = input.readBooleanField();
            break;
        }
    }

    /**
     * The play state goes with the progress form only; the pack's own form holds the word alone.
     */
    @Override
    public void visitObject(TaggedBuffer output, boolean persistent) {
        super.visitObject(output, persistent);
        if (!persistent)
            return;
        output.writeIntField(MODE_ID, mode);
        output.writeIntField(LIVES_ID, livesLeft);
        output.writeIntField(TOTAL_ID, totalLives);
        if (typedText != null)
            output.writeStringField(TYPED_ID, typedText);
        output.writeBooleanField(HINT_ID, hintShown);
    }
}
