/*
 * Tracks a player's progress through one language quiz and turns the remaining questions into a
 * score. onResume loads rank, total and threshold from the current language's LocaleProfile, and
 * onFinish and addExtraPoints write rank back. setCardId caches the QuizPack and restoreState
 * caches the LearningPack; most other methods read these, so both calls must happen first. The
 * answer methods check a question against the current language and then against a secondary
 * language code, if one is set, and build mobile Wikipedia article links for answers.
 */
package quiz.settings;

import app.advert.StringIds;
import app.book.BodyBase;
import app.book.Challenge;
import app.book.ContentItem;
import app.book.GameSession;
import app.book.ItemProgress;
import app.book.LanguagePack;
import app.book.LocaleProfile;
import app.book.QuizPack;
import app.book.TierManager;
import app.settings.Settings;
import app.core.WikiLinks;
import app.lang.Alphabet;
import app.lang.LanguageManager;
import app.playorder.LearningPack;
import app.playorder.QuizItem;
import app.settings.ByteStream;
import app.settings.GameSettings;
import app.survey.AnswerFactory;
import app.survey.ListAnswer;

public class QuizProgress extends GameSession {
    private LearningPack currentQuiz;
    private int[] levelThresholds = new int[5];
    private QuizPack quizStore;
    /**
     * The current language's goal (LocaleProfile.threshold), read on resume.
     */
    private int threshold;

    public QuizProgress(GameSettings settings, ContentItem item) {
        super(settings, item);
    }

    /**
     * First turns levelThresholds into cumulative level ends, then sums the unfinished part of
     * each of the five levels times 5 and that level's mapHard weight. e.g. threshold 12 gives
     * ends 3, 6, 8, 10, 12. With correct 4, level 1 adds nothing, level 2 counts 6 - 4 = 2
     * questions (10 before weighting), and levels 3 to 5 count their 2 each in full.
     */
    private int computeThresholdScore() {
        int baseScale;
        int totalScale;
        for (int i = 1; i < 6; i++) {
            this.levelThresholds[i - 1] = levelSize(i);
            if (i > 1) {
                int[] iArr = this.levelThresholds;
                int i2 = i - 1;
                iArr[i2] = iArr[i2] + this.levelThresholds[i2 - 1];
            }
        }
        int totalPoints = 0;
        for (int i3 = 0; i3 < 5; i3++) {
            if (i3 == 0) {
                baseScale = 0;
            } else {
                baseScale = this.levelThresholds[i3 - 1];
            }
            // A level not yet reached counts in full, and correct equal to the previous level's
            // end counts as not reached.
            if (this.correct <= baseScale || this.correct >= this.levelThresholds[i3]) {
                // levels already passed add nothing
                if (this.correct >= this.levelThresholds[i3]) {
                    continue;
                }
                totalScale = (this.levelThresholds[i3] - baseScale) * 5;
            } else {
                totalScale = (this.levelThresholds[i3] - this.correct) * 5;
            }
            int points = TierManager.mapHard(i3 + 1);
            totalPoints += totalScale * points;
        }
        return totalPoints;
    }

    private LocaleProfile loadCurrentRecord() {
        return ((QuizPack) getChallengeItem()).getEntryForLanguage(Settings.language, Settings.variant);
    }

    /**
     * Splits threshold into five near-equal levels, giving the remainder to the lowest levels.
     * e.g. threshold 12 gives base 2 and extra 2, so levels 1 and 2 hold 3 and levels 3 to 5 hold
     * 2.
     */
    private int levelSize(int level) {
        int baseAmount = this.threshold / 5;
        int extraAmount = this.threshold - (baseAmount * 5);
        return level <= extraAmount ? baseAmount + 1 : baseAmount;
    }

    @Override
    public int getBonus() {
        return TierManager.scaleByTier(((QuizPack) getChallengeItem()).getCost(), 101);
    }

    @Override
    public void setLastTime(long time) {
        super.setLastTime(time);
        QuizPack pack = (QuizPack) getChallengeItem();
        pack.setPurchaseTime(time);
    }

    @Override
    public void setCardId(int cardId) {
        super.setCardId(cardId);
        this.quizStore = (QuizPack) getChallengeItem();
    }

    @Override
    protected void appendDetails(StringBuilder builder) {
        LanguagePack pack = getChallengeItem();
        String languageName = pack.getEntry(0).getName();
        ItemProgress.appendStringValue(builder, StringIds.DETAIL_LABEL, languageName, Settings.getAppSettings().isEnabled());
    }

    @Override
    public double estimateRequiredCount(double base) {
        return getLevelWeight() * base;
    }

    @Override
    protected void onAttach() {
        BodyBase state = this.state;
        this.quizStore.setEntries(state.getLanguageEntries());
    }

    @Override
    public String getAnswerLabel(Challenge task) {
        return ((QuizItem) task).getLabel(this.currentQuiz.getLanguageIndex(), Settings.gameState);
    }

    @Override
    public String getAnswerText(Challenge task) {
        return ((QuizItem) task).getLabel(0, Settings.gameState);
    }

    @Override
    public int getAnswerIndex(Challenge task, int fallback) {
        return ((QuizItem) task).getBaseWeight();
    }

    @Override
    public String formatAnswer(Challenge task, String key) {
        ListAnswer listAnswer = AnswerFactory.getListAnswer(task);
        LearningPack lessonState = (LearningPack) this.state;
        if (listAnswer == null) {
            return null;
        }
        int languageIndex = lessonState.getLanguageIndex();
        Alphabet alphabet = this.state.getAlphabet();
        // The current language's own option wins. Only when it is missing is the secondary
        // language tried, using that language's alphabet and its answer text.
        String customUrl = listAnswer.getOption(languageIndex, key, alphabet);
        if (customUrl != null) {
            return "https://" + Settings.language + ".m.wikipedia.org/wiki/" + customUrl;
        }
        String secondaryCode = Settings.languages.getLangCode();
        if (secondaryCode == null) {
            languageIndex = -1;
        } else {
            languageIndex = lessonState.findLanguageIndex(secondaryCode);
        }
        if (languageIndex != -1) {
            Alphabet secondaryAlphabet = LanguageManager.getInstance().findSpec(secondaryCode);
            String secondaryKey = AnswerFactory.getBasicAnswer(task).getText(languageIndex, Settings.gameState);
            String secondaryUrl = listAnswer.getOption(languageIndex, secondaryKey, secondaryAlphabet);
            if (secondaryUrl != null) {
                return "https://" + secondaryAlphabet.getLangCode() + ".m.wikipedia.org/wiki/" + secondaryUrl;
            }
        }
        return null;
    }

    @Override
    public String formatChoice(Challenge task, String key) {
        ListAnswer listAnswer = AnswerFactory.getListAnswer(task);
        // A flagged entry in the current language links the key itself, with spaces turned into
        // underscores, under the base language.
        if (listAnswer.isFlagged(this.currentQuiz.getLanguageIndex())) {
            String normalized = key.replace(' ', '_');
            String baseLang = Settings.languages.getBaseLang();
            return WikiLinks.build("m.wikipedia.org", baseLang, normalized);
        }
        String secondaryCode = Settings.languages.getLangCode();
        int languageIndex = -1;
        if (secondaryCode != null) {
            languageIndex = this.currentQuiz.findLanguageIndex(secondaryCode);
        }
        if (languageIndex != -1 && listAnswer.isFlagged(languageIndex)) {
            String alternateText = AnswerFactory.getBasicAnswer(task).getText(languageIndex, Settings.gameState);
            // For the secondary language, a link is made only when the key equals that language's
            // answer text.
            if (alternateText.equals(key)) {
                String linkTitle = alternateText.replace(' ', '_');
                String secondaryLang = LanguageManager.getInstance().findSpec(secondaryCode).getLangCode();
                return WikiLinks.build("m.wikipedia.org", secondaryLang, linkTitle);
            }
            return null;
        }
        return null;
    }

    @Override
    public boolean isCorrect(Challenge task) {
        ListAnswer listAnswer = AnswerFactory.getListAnswer(task);
        // Counts as correct when selected in either the current language or the secondary one;
        // with no secondary code, only the current language counts.
        if (listAnswer.isSelected(this.currentQuiz.getLanguageIndex())) {
            return true;
        }
        String secondaryCode = Settings.languages.getLangCode();
        int languageIndex = -1;
        if (secondaryCode != null) {
            languageIndex = this.currentQuiz.findLanguageIndex(secondaryCode);
        }
        if (languageIndex == -1 || !listAnswer.isSelected(languageIndex)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isSkipped(Challenge task) {
        ListAnswer listAnswer = AnswerFactory.getListAnswer(task);
        // Uses the same two-language check as isCorrect, but on the flagged state.
        if (listAnswer.isFlagged(this.currentQuiz.getLanguageIndex())) {
            return true;
        }
        String secondaryCode = Settings.languages.getLangCode();
        int languageIndex = -1;
        if (secondaryCode != null) {
            languageIndex = this.currentQuiz.findLanguageIndex(secondaryCode);
        }
        if (languageIndex == -1 || !listAnswer.isFlagged(languageIndex)) {
            return false;
        }
        return true;
    }

    @Override
    public void addExtraPoints(int extraPoints) {
        super.addExtraPoints(extraPoints);
        LocaleProfile record = loadCurrentRecord();
        // Keeps the current language's rank equal to the running total after each addition.
        record.rank = this.extraPoints;
    }

    @Override
    public void onStart() {
        this.level = getLevelIndex();
    }

    @Override
    public void clearChallenge() {
        LearningPack lessonState = (LearningPack) this.state;
        lessonState.markCurrentAnswered();
    }

    @Override
    public void restoreState(BodyBase book) {
        super.restoreState(book);
        this.currentQuiz = (LearningPack) book;
    }

    @Override
    public void onResume() {
        LocaleProfile record = loadCurrentRecord();
        this.extraPoints = record.rank;
        this.correct = record.total;
        this.threshold = record.threshold;
        setLastSeen(this.quizStore.getLastPlayed());
        setReps(this.quizStore.getTier());
        setLastTimeStamp(this.quizStore.getPurchaseTime());
    }

    @Override
    public void onPause() {
        // The session start is marked before being read back, so the stored last-played time
        // belongs to this pause.
        this.currentQuiz.markSessionStart();
        this.quizStore.setLastPlayed(this.currentQuiz.getSessionStart());
    }

    @Override
    public void onFinish() {
        LocaleProfile record = loadCurrentRecord();
        record.rank = getExtraPoints();
        this.quizStore.setTier(getRepsValue());
    }

    @Override
    public void writeState(ByteStream output) {
        LearningPack lessonState = (LearningPack) this.state;
        // Attempts are copied into the state before the base class writes it, so the saved stream
        // carries the current reps.
        lessonState.setAttempts(getRepsValue());
        super.writeState(output);
    }

    public int getScore() {
        int calculatedScore;
        // Reaching the threshold exactly scores 0, and getRemaining then also leaves out the
        // bonus.
        if (this.threshold == this.correct) {
            return 0;
        }
        if (this.options.scoreByLevel) {
            calculatedScore = computeThresholdScore();
        } else {
            // Flat scoring gives 5 per outstanding question, e.g. threshold 12 and correct 4 give
            // 40.
            calculatedScore = (this.threshold - this.correct) * 5;
        }
        return calculatedScore;
    }

    /**
     * Done once the state has been finished (LevelScreen.refreshState).
     */
    @Override
    public boolean isDone() {
        return this.state != null && this.state.isFinished();
    }

    public double getLevelWeight() {
        int level = getLevelIndex();
        // The weight is mapHard of the current level, which estimateRequiredCount multiplies by
        // base.
        return TierManager.mapHard(level);
    }

    public int getLevelIndex() {
        // Scales position into five bands: position 7 of 20 gives 35 / 20 = 1, so level 2. The
        // question count must be nonzero, and the result reaches 6 only when position equals the
        // count.
        return ((this.state.getPosition() * 5) / this.state.getQuestionCount()) + 1;
    }

    @Override
    public int getRate() {
        return 0;
    }

    @Override
    public int getRemaining() {
        int bonus;
        int score = getScore();
        if (this.correct == this.threshold) {
            bonus = 0;
        } else {
            bonus = getBonus();
        }
        return score + bonus;
    }

    @Override
    public void setCorrect(int progress) {
        super.setCorrect(progress);
        // Progress is pushed to the pack, and the level is recomputed from the state's position on
        // each change.
        this.quizStore.setProgress(progress);
        this.level = getLevelIndex();
    }
}
