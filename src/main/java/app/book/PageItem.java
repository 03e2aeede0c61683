/*
 * Plays one section of a Book as a game session, keeping its results in the PageStats slot chosen
 * by the id from getLevelValue and the slot index streak. book comes from setCardId and pageItem
 * from restoreState; while pageItem is set its progress is the stats object, otherwise the book's
 * slot is read directly. setCorrect, countEvent, addExtraPoints and onFinish write into the stats,
 * while onResume and buildDetails read them back. getBonus and getDue turn section, chapter and
 * book completion into a score scaled by the difficulty level.
 */
package app.book;

import app.advert.AppHost;
import app.advert.StringIds;
import app.settings.Settings;
import app.settings.Text;
import app.core.WikiLinks;
import app.lang.LanguageRegistry;
import app.settings.GameSettings;
import app.survey.AnswerFactory;
import app.survey.ListAnswer;

public abstract class PageItem extends GameSession {
    protected Book book;
    /**
     * Session body set by restoreState; onAttach, onPause, addExtraPoints and attachState expect
     * it to be set.
     */
    private PackBody pageItem;
    private boolean flagged;

    public PageItem(GameSettings settings, ContentItem content) {
        super(settings, content);
    }
    private PageStats getStats() {
        // Without a body, stats come from the book for this id's language at slot streak.
        return pageItem != null ? pageItem.getProgress() : book.getStats(getLevelValue(), streak);
    }
    // The bonus is computed once and cached in the stats: a base share of the pack,
    // plus extra when the chapter and finally the whole book get completed.
    @Override
    public int getBonus() {
        PageStats stats = getStats();
        // Only a positive cached value is reused; a computed 0 is recomputed next time.
        if (stats.cachedCount > 0) {
            return stats.cachedCount;
        }
        if (pageItem == null) {
            // Without a body the bonus is 1 and is not cached.
            return 1;
        }
        double scale = scaleInt(getLevel2());
        ItemNode section = book.getSection(getLevelValue());
        double base = scaleByThird(pageItem.getScore(), scale);
        ItemNode chapter = section.getParentNode();
        double chapterBonus;
        double bookBonus;
        // Passing the current section as ignored asks whether finishing it completes its chapter.
        // Example with scale 2 and score 30: base 30 * 2 / 3 = 20; a chapter of 3 sections with
        // section count 4 adds 3 * 4 * 2 = 24; if every other chapter is complete, a page height
        // of 50 adds 50 * 2 / 2 = 50, for 94.
        if (book.isSectionComplete(chapter, section, getLevelValue())) {
            chapterBonus = scaleLinear(chapter.getChildren().size() * book.getSectionCount(chapter, getLevelValue()), scale);
            bookBonus = 0.0;
            if (book.isLastSection(chapter, getLevelValue())) {
                bookBonus = scaleByHalf(book.getPageHeight(getLevelValue(), streak), scale);
            }
        } else {
            chapterBonus = 0.0;
            bookBonus = 0.0;
        }
        return stats.cachedCount = (int) Math.round(base + chapterBonus + bookBonus);
    }
    @Override
    public void setLastTime(long time) {
        super.setLastTime(time);
        getStats().lastSeen = time;
    }
    @Override
    public void fillDetails(EventListener listener) {
        super.fillDetails(listener);
        String name = PackDifficulty.getDifficultyName(book.getVariant());
        int score = PackDifficulty.getDifficultyScore(book.getVariant());
        // The difficulty code is the first two characters of its name; both carry the difficulty
        // score.
        listener.onEventData(StringIds.difficultyCode, name.substring(0, 2), score);
        listener.onEventData(StringIds.difficultyName, name, score);
    }
    @Override
    public void setCardId(int id) {
        super.setCardId(id);
        book = (Book) getCard();
    }
    @Override
    protected String adjustLabel(String label) {
        // The last two digits of the id select the language; zero ids get a GB tag and English ids
        // a US tag.
        int languageId = getLevelValue() % 100;
        if (LanguageRegistry.isZeroId(languageId)) {
            return label + " (GB)";
        }
        if (LanguageRegistry.isEnglishId(languageId)) {
            return label + " (US)";
        }
        return label;
    }
    @Override
    protected void appendDetails(StringBuilder builder) {
        ItemNode section = book.getSection(getLevelValue());
        String sectionLabel = book.getRoot().getCode() + " (" + section.getCode() + ")";
        ItemProgress.appendStringValue(builder, StringIds.sectionName, sectionLabel, Settings.getAppSettings().isDetailed());
        String difficulty = PackDifficulty.getDifficultyName(book.getVariant());
        ItemProgress.appendStringValue(builder, StringIds.difficultyName, difficulty, true);
        // The level shown is the section's slot, counted from 1.
        ItemProgress.appendValue(builder, StringIds.levelNumber, section.getHeight() + 1, true);
    }
    @Override
    protected void onAttach() {
        // Stores the body's progress into the id's language entry at slot streak, passing the
        // book's slot count.
        book.getEntry(getLevelValue()).setSlot(book.getSize(), streak, pageItem.getProgress());
    }
    @Override
    public String getAnswerLabel(Challenge challenge) {
        return challenge.getTitle2();
    }
    @Override
    public int getAnswerIndex(Challenge challenge, int position) {
        return position + 1;
    }
    @Override
    public String formatAnswer(Challenge challenge, String text) {
        ListAnswer answer = AnswerFactory.getListAnswer(challenge);
        String article = answer == null ? null : answer.getDefaultText(text, state.getAlphabet());
        // Links to the mobile Wikipedia article in the configured wiki language; null when the
        // challenge has no list answer or no default text.
        return article != null ? "https://" + Settings.wikiLanguage + ".m.wikipedia.org/wiki/" + article : null;
    }
    @Override
    public String formatChoice(Challenge challenge, String text) {
        ListAnswer answer = AnswerFactory.getListAnswer(challenge);
        // Only multi-choice answers get a link, with spaces turned into underscores.
        if (answer != null && answer.isMultiChoice()) {
            return WikiLinks.build(Settings.config.getHost(), ((PackBody) getState()).getLanguage(), text.replace(' ', '_'));
        }
        return null;
    }
    @Override
    public boolean isCorrect(Challenge challenge) {
        ListAnswer answer = AnswerFactory.getListAnswer(challenge);
        return answer != null && answer.hasText();
    }
    @Override
    public boolean isSkipped(Challenge challenge) {
        ListAnswer answer = AnswerFactory.getListAnswer(challenge);
        return answer != null && answer.isMultiChoice();
    }
    @Override
    public void addExtraPoints(int amount) {
        super.addExtraPoints(amount);
        // Mirrors the running extra points into the progress width that onResume restores.
        pageItem.getProgress().width = extraPoints;
    }
    @Override
    public void attachState(BodyBase state) {
        super.attachState(state);
        PageStats stats = this.getStats();
        // Copies the body's event totals into the stats, then redistributes the book's width when
        // the saved distWidth differs, forcing fixed chapters too.
        stats.totalE = pageItem.getTotalE();
        stats.totalB = pageItem.getTotalB();
        stats.totalD = pageItem.getTotalD();
        stats.totalA = pageItem.getTotalA();
        if (book != null && book.getPageWidth() != stats.distWidth) {
            book.distributeWidth(stats.distWidth, true);
        }
    }
    @Override
    public void restoreState(BodyBase state) {
        super.restoreState(state);
        pageItem = (PackBody) state;
    }
    @Override
    public void onResume() {
        PageStats stats = this.getStats();
        // onResume reads back what onFinish, setCorrect and countEvent stored in the stats.
        extraPoints = stats.width;
        correct = stats.rank;
        total = stats.weight;
        setLastSeen(stats.firstSeen);
        this.setReps(stats.stage);
        setLastTimeStamp(stats.lastSeen);
    }
    @Override
    public void onPause() {
        pageItem.updateLastPlayed();
    }
    @Override
    public void onFinish() {
        PageStats stats = this.getStats();
        // Saves reps, extra points and the due count; getDue returns that saved count when no
        // state is attached.
        stats.stage = getRepsValue();
        stats.width = this.getExtraPoints();
        stats.heightCount = this.getDue();
    }
    @Override
    protected StringBuilder buildDetails(int detail) {
        PageStats stats = this.getStats();
        // Refreshes correct and total from the stats before the base details are built.
        correct = stats.rank;
        total = stats.weight;
        StringBuilder builder = super.buildDetails(detail);
        String header = AppHost.instance.getString(StringIds.statsHeader);
        builder.append("\n\n<B>").append(header).append("</B>\n");
        // The lines show complete chapters over chapters, complete slots over slots, and the
        // language's item total over the page height.
        ItemProgress.appendStringValue(builder, StringIds.sectionsProgress, book.countSections(getLevelValue()) + " / " + book.getRoot().getChildren().size(), true);
        ItemProgress.appendStringValue(builder, StringIds.pagesProgress, book.countBookmarks(getLevelValue()) + " / " + book.getSize(), true);
        ItemProgress.appendStringValue(builder, StringIds.itemsProgress, book.getItemCount(getLevelValue()) + " / " + book.getPageHeight(getLevelValue(), streak), true);
        if (showsStats()) {
            LocaleProfile entry = book.getEntry(getLevelValue());
            int slotCount = entry.getSlotCount();
            int regular = 0;
            int special = 0;
            int widthSum = 0;
            // Sums regular and special event counts and widths over every slot of the language
            // entry, skipping slots without stats.
            for (int slot = 0; slot < slotCount; slot++) {
                PageStats slotStats = entry.getSlot(slot);
                if (slotStats != null) {
                    regular += slotStats.totalD;
                    special += slotStats.totalA;
                    widthSum += slotStats.width;
                }
            }
            ItemProgress.appendNamedValue(builder, Text.format(AppHost.instance.getString(StringIds.regularEvents)), regular + " / " + stats.totalCount, true);
            ItemProgress.appendStringValue(builder, StringIds.specialEvents, special + " / " + stats.totalCountA, true);
            ItemProgress.appendValue(builder, StringIds.widthSum, widthSum, true);
        }
        return builder;
    }
    public double scaleInt(int value) {
        return value;
    }
    protected double scaleByThird(int value, double scale) {
        return ((double) value) * scale / 3.0;
    }
    protected double scaleByHalf(int value, double scale) {
        return ((double) value) * scale / 2.0;
    }
    protected double scaleLinear(int value, double scale) {
        return ((double) value) * scale;
    }
    public int getLevel2() {
        int level = book.getVariant();
        // Variants 2 to 4 give levels 1 to 3. Variant 1 derives it from the chapter's count: up to
        // 5 gives 1, up to 12 gives 2, anything above gives 3.
        if (level == 1) {
            ItemNode chapter = book.getSection(getLevelValue()).getParentNode();
            if (chapter.getCount() <= 5) {
                level = 2;
            }
            else if (chapter.getCount() <= 12) {
                level = 3;
            }
            else {
                level = 4;
            }
        }
        return level - 1;
    }
    public void countEvent(boolean special) {
        // Special events count in totalA and the rest in totalD; the slot must already hold stats.
        PageStats stats = book.getEntry(getLevelValue()).getSlot(streak);
        if (special) {
            ++stats.totalA;
        }
        else {
            ++stats.totalD;
        }
    }
    public boolean isFlagged() {
        return flagged;
    }
    public void setFlagged(boolean value) {
        flagged = value;
    }
    @Override
    public int getRate() {
        return 0;
    }
    // Sums the weighted counts of all challenges that are not excluded, plus the bonus.
    @Override
    public int getDue() {
        BodyBase current = state;
        if (current == null) {
            // With no state, the due count saved by onFinish is used.
            return book.getStats(getLevelValue(), streak).heightCount;
        }
        Challenge active = current.getCurrentChallenge();
        int level = this.getLevel2();
        double scale = this.scaleInt(level);
        Challenge[] challenges = state.slots;
        int total = 0;
        for (Challenge challenge : challenges) {
            // Each unanswered challenge adds count times level plus its weight times scale,
            // rounded, with 1 replacing a rounded weight of 0. At level 2, count 3 and weight 1.2
            // add 6 + 2 = 8; weight 0.1 rounds to 0 and adds 6 + 1 = 7.
            if (!challenge.getRecord().isAnswered()) {
                int weighted = 1;
                int sum = total + challenge.getCount(challenge == active) * level;
                int rounded = (int) Math.round(challenge.getWeight(challenge == active) * scale);
                if (rounded != 0) {
                    weighted = rounded;
                }
                total = sum + weighted;
            }
        }
        return total + this.getBonus();
    }
    @Override
    public void setCorrect(int value) {
        super.setCorrect(value);
        // Also stores the value as the slot's rank, keeping the entry's total in step.
        book.setStat(getLevelValue(), streak, value);
    }
}
