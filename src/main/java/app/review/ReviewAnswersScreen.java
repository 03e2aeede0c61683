/*
 * Shows the answered questions of a game session as pages of fixed rows, each with a number, an
 * image or title caption, the answer and three buttons for emailing, revealing and editing it.
 * loadQuestionSet gathers the challenges from the session state and fills the first page.
 * showQuestion and showNextQuestion bind challenges[currentIndex] to the next free row, step
 * currentIndex down in review mode or up otherwise, and stop when the page is full or the list
 * ends. The paging buttons and the dialog's onPrevious and onNext move currentIndex and refill the
 * page, and pending flags choose which row is selected when the new page is done. Reveals and
 * typed answers are stored on the challenge and mark the state modified, and onStop saves them.
 */
package app.review;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.book.BodyBase;
import app.book.Challenge;
import app.book.Database;
import app.book.GameSession;
import app.book.IdentificationManager;
import app.book.LanguagePack;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.ClickListener;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.Component;
import app.hangman.ui.ImageView3;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;
import app.hangman.ui.TextLabel2;
import app.lang.LanguageManager;
import app.mail.EmailComposer;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;
import app.config.AppSettings;
import app.core.LanguageIds;
import app.settings.Settings;
import app.survey.AnswerFactory;
import app.survey.ListAnswer;
import app.survey.MultiChoiceAnswer;
import app.ui.ButtonRow;
import app.ui.LinearLayoutPanel;

import java.util.ArrayList;

/**
 * The screen listens to its own paging buttons and is the ReviewListener of the single-answer
 * dialog, whose callbacks act on selectedRow.
 */
public class ReviewAnswersScreen extends GameScreen implements ClickListener, SingleAnswerReview.ReviewListener {

    /**
     * Row whose question the review dialog shows. It is null until a row's image is tapped, and
     * again after onStart. Every path that sets it passes through openHintDialog first, so
     * reviewDialog exists whenever this is set.
     */
    private QuestionRow selectedRow;
    /**
     * Holds exactly rowsPerPage rows, built once in the constructor and rebound for each page.
     */
    private ArrayList<QuestionRow> rows = new ArrayList<>();
    /**
     * Set by onNext or onPrevious when the selection runs off the edge of the page. Once the new
     * page is filled, showNextQuestion reads both flags to pick the row to select and then clears
     * them.
     */
    private boolean pendingNext;
    private boolean pendingPrevious;
    private BodyBase state;
    private int localeId;
    private Database database;
    /**
     * Answered challenges in the order nextIndex yields them; a row shows its challenge's position
     * plus one as its number.
     */
    private Challenge[] challenges;
    /**
     * Value of getQuestionCount, shown after challenges.length in the title.
     */
    private int totalCount;
    private int indexWidth;//width of the row number column in pixels
    /**
     * Index of the next challenge to bind. After a page is filled it sits one step past the last
     * bound entry in the paging direction, so -1 or challenges.length marks the end of the list.
     */
    private int currentIndex;
    /**
     * Count of rows bound on the current page, from 0 up to rowsPerPage.
     */
    private int filledRows;
    private int rowsPerPage;//number of visible rows per page
    /**
     * When true, pages run from the last challenge down to the first, which swaps what the next
     * and previous buttons do to currentIndex.
     */
    private boolean reviewMode;
    private LinearLayoutPanel rowPanel;
    private Canvas2 canvas;
    private LinearLayoutPanel contentPanel;
    private ImageView3 previousButton;
    private ImageView3 nextButton;
    private int buttonRowHeight;
    private int imagePadding;//padding of image in pixels
    private EmailComposer emailComposer;
    private String quizTitle;
    /**
     * Created lazily and shared by all rows; each openAnswerPopup call repoints its parent and
     * listener.
     */
    private AnswerInputScreen answerInputScreen;
    private SingleAnswerReview reviewDialog;
    /**
     * Set on the first reveal, so the notice message appears only once for this screen object.
     */
    private boolean revealNoticeShown;
    /**
     * False for any language code listed in isLatinScript; bindQuestion uses it to enable or
     * disable each row's edit button.
     */
    private boolean canEditAnswers;
    private BaseScreen previousScreen;
    private AppSettings settings;

    private GameSession session;

    public ReviewAnswersScreen(BaseScreen parent, BaseScreen previous) {
        super("ReviewAnswers", parent, "base/trash.png");
        previousScreen = previous;

        // Must run before the rows are built: rowsPerPage decides how many rows and dividers
        // exist, and buttonRowHeight is the button strip's share.
        initLayoutSizes();

        settings = Settings.getAppSettings();
        setBackground(ColorName.BACKGROUND);

        rowPanel = new LinearLayoutPanel(this, true);

        contentPanel = new LinearLayoutPanel(this, true);
        contentPanel.setBackground(ColorName.BACKGROUND);
        contentPanel.addChild(rowPanel, 100, 1);

        // Question rows
        for (int i = 0; i < rowsPerPage; i++) {
            QuestionRow row = new QuestionRow(this);
            rows.add(row);
            rowPanel.addChild(row, 20, 1);
            if (i != rowsPerPage - 1) {
                Component divider = new ColoredPanel(rowPanel);
                divider.setBackground(ColorName.DIVIDER);
                rowPanel.addChild(divider, 1, 2);
            }
        }

        // Navigation buttons
        LinearLayoutPanel buttonRow = new LinearLayoutPanel(contentPanel, false);
        previousButton = new ImageView3(buttonRow, "base/previous.png", "base/previous_grey.png");
        previousButton.setListener(this);
        previousButton.setFitMode(ImageView3.FIT_WIDTH);
        nextButton = new ImageView3(buttonRow, "base/next.png", "base/next_grey.png");
        nextButton.setFitMode(ImageView3.FIT_WIDTH);
        nextButton.setListener(this);
        // The two paging buttons split the strip in equal halves.
        buttonRow.addChild(previousButton, 50, 1);
        buttonRow.addChild(nextButton, 50, 1);
        contentPanel.addChild(buttonRow, buttonRowHeight, 2);

        setContent(contentPanel);
        canvas = AppHost.instance.createPaint();
        canvas.setVerticalAlign(Placement.CENTER);
    }

    /**
     * Unbinds every row. clearRow leaves the caption and the index behind, but a row without a
     * challenge draws nothing of its own and ignores touches.
     */
    private void clearRowAnswers() {
        for (QuestionRow row : rows) {
            row.clearRow();
        }
    }

    /**
     * For a question with slots, this inserts a database row keyed by user, card and level, with a
     * label made of the card's formatted level, "_" and the session's answer index (for example
     * "L3" and 4 give "L3_4"). That branch does not advance the page, so filling goes on only when
     * showNextQuestion is next called. A question without slots moves straight on with no image.
     */
    private void showQuestion(Challenge question, int index) {
        if (question.hasSlots()) {
            int answerIdx = session.getAnswerIndex(question, index);
            String answerLabel = session.getCard().formatIndex(session.getLevelValue()) + "_" + answerIdx;
            database.insertRow(settings.userId, null, session.getCardId(), session.getLevelValue(), answerLabel);
        } else {
            showNextQuestion(null);
        }
    }

    /**
     * Returns false for any of the eight listed codes and true for every other code. The
     * comparison is exact and case-sensitive, and a null code throws on equals.
     */
    private boolean isLatinScript(String langCode) {
        return !langCode.equals("ar") && !langCode.equals("hy") && !langCode.equals("ka") && !langCode.equals("hi")
                && !langCode.equals("fa") && !langCode.equals("th") && !langCode.equals("ur") && !langCode.equals("vi");
    }

    /**
     * Three tiers: compact devices get 5 rows, a 50 button strip and a 40 index column; large
     * tablets get 7, 80 and 60; all others get 6, 70 and 50.
     */
    private void initLayoutSizes() {
        DeviceInfo device = AppHost.instance.getDisplay();
        if (device.isCompact()) {
            rowsPerPage = 5;
        } else if (device.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET) {
            rowsPerPage = 7;
        } else {
            rowsPerPage = 6;
        }

        if (device.isCompact()) {
            buttonRowHeight = 50;
        } else if (device.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET) {
            buttonRowHeight = 80;
        } else {
            buttonRowHeight = 70;
        }

        if (device.isCompact()) {
            indexWidth = 40;
        } else if (device.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET) {
            indexWidth = 60;
        } else {
            indexWidth = 50;
        }
        // Only the index width and the padding go through device.scale; rowsPerPage and
        // buttonRowHeight stay as raw values.
        indexWidth = device.scale(indexWidth);
        imagePadding = device.scale(5);
    }

    /**
     * Drops every row's bitmap but keeps the bound questions, then clears the answer in the review
     * dialog if one has been created.
     */
    public void resetRows() {
        for (int i = 0; i < rows.size(); i++) {
            QuestionRow row = rows.get(i);
            row.image = null;
            row.imageSource = null;
        }
        // Dropping imageSource too means onSizeChanged will not reload a bitmap until setRowImage
        // supplies a new source.
        SingleAnswerReview reviewDialog = this.reviewDialog;
        if (reviewDialog != null) {
            reviewDialog.clearAnswer();
        }
    }

    /**
     * Opens the answer editor for the selected row, with the review dialog as the screen it
     * returns to; nothing happens when no row is selected.
     */
    @Override
    public void onOptionC() {
        QuestionRow row = selectedRow;
        if (row != null) {
            row.openAnswerPopup(reviewDialog);
        }
    }

    public SingleAnswerReview getHintDialog() {
        return reviewDialog;
    }

    /**
     * Must be called before paging or onStop, because session, state and database are set only
     * here. The rows are cleared first so no binding from a previous set survives.
     */
    public void loadQuestionSet(GameSession session, boolean reviewMode, Database db) {
        this.session = session;
        state = session.getState();
        database = db;

        clearRowAnswers();

        totalCount = state.getQuestionCount();

        // Questions are collected by walking nextIndex from -1 until it returns -1. The array is
        // trimmed when fewer come back than countAnswered reported.
        challenges = new Challenge[state.countAnswered()];
        int totalQuestions = challenges.length;
        if (totalQuestions > 0) {
            // nextIndex(-1) gives the first id, and each later call gives the id after the one
            // passed in.
            int setId = state.nextIndex(-1);
            int count = 0;
            while (setId != -1) {
                challenges[count] = state.getChallenge(setId);
                setId = state.nextIndex(setId);
                count++;
            }
            // For example, if countAnswered reports 10 but the walk yields 8 challenges, the array
            // is copied down to 8 entries so challenges.length counts only real entries.
            if (challenges.length != count) {
                Challenge[] newArray = new Challenge[count];
                System.arraycopy(challenges, 0, newArray, 0, count);
                challenges = newArray;
            }
        }

        this.reviewMode = reviewMode;
        String primaryLangCode = state.getAlphabet().getLangCode();
        localeId = LanguageIds.fromCode(primaryLangCode);
        // Edit permission follows the alphabet's primary language code.
        canEditAnswers = isLatinScript(primaryLangCode);

        // Review mode starts at the newest question. With an empty list this gives -1, which
        // showNextQuestion treats as the end.
        currentIndex = reviewMode ? challenges.length - 1 : 0;
        filledRows = 0;

        // At the start only one paging direction is possible, and that button is enabled only when
        // there are more than rowsPerPage challenges.
        if (reviewMode) {
            nextButton.setEnabled(false);
            previousButton.setEnabled(challenges.length > rowsPerPage);
        } else {
            nextButton.setEnabled(challenges.length > rowsPerPage);
            previousButton.setEnabled(false);
        }

        if (challenges.length > 0) {
            showQuestion(challenges[currentIndex], currentIndex);
        }

        LanguagePack pack = (LanguagePack) session.getCard();
        // The secondary button is visible unless the pack marks this level as hidden.
        setSecondVisible(!pack.isHidden(session.getLevelValue()));
        quizTitle = pack.getDisplayName(pack.getEntryForLanguage(primaryLangCode, Settings.region),
                session.getLevelValue());

        String titlePrefix = quizTitle;
        int displayTotal = challenges.length;
        int displayAnswered = totalCount;
        String rangeDisplay = "";
        if (challenges.length > 1) {
            // Example with 6 rows: 14 challenges give 9-14 in review mode and 1-6 otherwise, and 3
            // challenges in review mode give max(1, -2) = 1, so 1-3. A single challenge gets no
            // range suffix.
            int rangeStart = Math.max(1, reviewMode ? challenges.length - rowsPerPage + 1 : 1);
            int rangeEnd = reviewMode ? challenges.length : Math.min(challenges.length, rowsPerPage);
            rangeDisplay = " : " + rangeStart + "-" + rangeEnd;
        }
        // The title reads as the quiz name, then (challenges.length/getQuestionCount), then the
        // range of row numbers on the page.
        setTitle(titlePrefix + " (" + displayTotal + "/" + displayAnswered + ")" + rangeDisplay);
        AppHost.instance.getCache().logGameEvent("review_questions");
    }

    @Override
    public void onEmail(BaseScreen previous, Challenge challenge, String answerField) {
        if (challenge == null) {
            return;
        }
        EmailComposer composer = emailComposer;
        // The composer is created on first use; later calls only give it a new parent.
        if (composer == null) {
            emailComposer = EmailComposer.create(previous);
        } else {
            composer.setParent(previous);
        }
        String answer = session.formatAnswer(challenge, answerField);
        String choice = session.formatChoice(challenge, answerField);
        // A formatted answer goes in as the field, with the choice as an optional field. Without
        // an answer, the choice becomes the field. When both are null, no email is shown.
        if (answer != null) {
            emailComposer.putField(answerField, answer);
            emailComposer.putOptionalField(answerField, choice);
        } else {
            if (choice == null) {
                return;
            }
            emailComposer.putField(answerField, choice);
        }
        emailComposer.build();
        ScreenHolder.instance.setMainView(emailComposer);
    }

    /**
     * Binds one challenge to the next free row, then either ends the page or moves on through
     * showQuestion. The imageBytes argument becomes the row's image source.
     */
    public void showNextQuestion(Object imageBytes) {
        // These guards make a call after the page is full, or past either end of the list, do
        // nothing.
        if (filledRows >= rows.size()) {
            return;
        }
        if (currentIndex < 0 || currentIndex >= challenges.length) {
            return;
        }

        QuestionRow row = rows.get(filledRows);
        // Row numbers are 1-based, so index 0 is shown as question 1.
        row.bindQuestion(challenges[currentIndex], currentIndex + 1);
        row.setRowImage(imageBytes);

        filledRows++;
        if (reviewMode) {
            currentIndex--;
        } else {
            currentIndex++;
        }

        // The page ends when currentIndex leaves the array or every row is bound. Example in
        // forward mode with 14 challenges and 6 rows: the first page leaves currentIndex at 6, so
        // previous (6 > 6) is off and next (6 < 14) is on.
        if (currentIndex < 0 || currentIndex >= challenges.length || filledRows >= rowsPerPage) {
            // In review mode, previous stays on while older questions remain (currentIndex is not
            // -1). Next is on only while newer ones exist past the rowsPerPage + 1 entries above
            // currentIndex.
            if (reviewMode) {
                previousButton.setEnabled(currentIndex != -1);
                nextButton.setEnabled(currentIndex + rowsPerPage + 1 < challenges.length);
            } else {
                previousButton.setEnabled(currentIndex > rowsPerPage);
                nextButton.setEnabled(currentIndex < challenges.length);
            }
            // Moving forward into a new page selects row 0, which holds the question next to the
            // one selected before. In review mode, going to the previous page also fills downward,
            // so row 0 is again the neighbour.
            if (pendingNext && !reviewMode) {
                selectedRow = rows.get(0);
                selectedRow.refreshReviewDialog();
            } else if (pendingPrevious && reviewMode) {
                selectedRow = rows.get(0);
                selectedRow.refreshReviewDialog();
            } else if ((!pendingPrevious || reviewMode) && (!pendingNext || !reviewMode)) {
                if (pendingPrevious && !reviewMode || (pendingNext && reviewMode)) {
                    selectedRow = rows.get(rows.size() - 1);
                    selectedRow.refreshReviewDialog();
                }
            } else {
                selectedRow = rows.get(rows.size() - 1);
                selectedRow.refreshReviewDialog();
            }
            pendingNext = false;
            pendingPrevious = false;

            ScreenHolder.instance.refreshLayout();
            return;
        }
        // Each call binds one row, so a page is filled through a chain of showQuestion and
        // showNextQuestion calls.
        showQuestion(challenges[currentIndex], currentIndex);
    }

    @Override
    protected void onSecondaryPressed() {
        // Hands the database, the level and the screen passed in as previous to
        // CacheCleanScreen.confirmClean.
        CacheCleanScreen.confirmClean(database, session.getLevelValue(), previousScreen);
    }

    @Override
    public void onStop() {
        // Saves only when a reveal or a typed answer marked the state modified. The flag is
        // cleared first so the next stop does not save again.
        if (state.isModified()) {
            state.setModified(false);
            database.saveWithItems(settings.userId, session.getSettingsKey(), null, session.getLevelValue(), session.buildHistory());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The selection is dropped on every start, so dialog callbacks do nothing until a row's
        // image is tapped again.
        selectedRow = null;
        if (!ScreenHolder.instance.getApp().isOpen()) {
            IdentificationManager.getInstance().sendPage(-1);
        }
    }

    @Override
    public void setPosition(int left, int top) {
        super.setPosition(left, top);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
    }

    @Override
    public void onOptionB() {
        QuestionRow row = selectedRow;
        if (row != null) {
            // revealAnswer does nothing for a row already revealed, but the dialog is still
            // refreshed.
            row.revealAnswer();
            selectedRow.refreshReviewDialog();
        }
    }

    @Override
    public void onClick(InteractiveWidget widget) {
        // In forward mode, currentIndex <= rowsPerPage means the first page is shown. Each early
        // return clears the pending flag, so a failed page turn leaves no stale selection request.
        if (widget == previousButton) {
            if (reviewMode) {
                if (currentIndex == -1) {
                    pendingPrevious = false;
                    return;
                }
            } else {
                if (currentIndex <= rowsPerPage) {
                    pendingPrevious = false;
                    return;
                }
            }
            if (!reviewMode) {
                // Rewinds past the current page and one more. Example with 6 rows: currentIndex 12
                // after page 7-12 becomes 12 - 12 = 0. On a short last page holding 13-14,
                // currentIndex 14 becomes 14 - 8 = 6.
                currentIndex -= rowsPerPage + filledRows;
            }
        } else if (widget == nextButton) {
            if (reviewMode) {
                // Review-mode next is refused when no newer questions exist beyond the page above.
                // This is the same test showNextQuestion uses to enable the button.
                if (currentIndex + rowsPerPage + 1 >= challenges.length) {
                    pendingNext = false;
                    return;
                }
            } else {
                if (currentIndex >= challenges.length) {
                    pendingNext = false;
                    return;
                }
            }
            clearRowAnswers();
            if (reviewMode) {
                // Jumps above the current page. Example with 14 challenges and 6 rows: after the
                // page 1-2, currentIndex -1 becomes -1 + 6 + 2 = 7, so the new page shows 3-8.
                currentIndex += rowsPerPage + filledRows;
            }
        } else {
            return;
        }

        clearRowAnswers();
        // The range is worked out from the new currentIndex. In review mode, 7 gives max(1, 3) = 3
        // to 8. In forward mode, 6 gives 7 to min(12, 14) = 12.
        int rangeStart = Math.max(1, reviewMode ? (currentIndex - rowsPerPage + 2) : (currentIndex + 1));
        int rangeEnd = reviewMode ? (currentIndex + 1) : Math.min(currentIndex + rowsPerPage, challenges.length);
        setTitle(quizTitle + " (" + challenges.length + "/" + totalCount + ") : " + rangeStart + "-" + rangeEnd);
        // Reset before refilling so binding starts again at the first row.
        filledRows = 0;
        if (challenges[currentIndex].hasSlots()) {
            showQuestion(challenges[currentIndex], currentIndex);
        } else {
            showNextQuestion(null);
        }
    }

    /**
     * In review mode rows run from newer to older, so the earlier question is in the row below. At
     * the edge of the page, the pending flag is set and the previous button is pressed in code,
     * and showNextQuestion uses the flag to select the new page's neighbouring row.
     */
    @Override
    public void onPrevious() {
        QuestionRow row = selectedRow;
        if (row == null) return;

        int index = rows.indexOf(row);

        if (reviewMode) {
            if (index < filledRows - 1) {
                selectedRow = rows.get(index + 1);
                selectedRow.refreshReviewDialog();
                return;
            }
        } else {
            if (index > 0) {
                selectedRow = rows.get(index - 1);
                selectedRow.refreshReviewDialog();
                return;
            }
        }

        pendingPrevious = true;
        onClick(previousButton);
    }

    /**
     * Mirrors onPrevious: in review mode the later question is in the row above, and at the edge
     * of the page the next button is pressed in code with pendingNext set.
     */
    @Override
    public void onNext() {
        QuestionRow row = selectedRow;
        if (row == null) return;

        int index = rows.indexOf(row);

        if (reviewMode) {
            if (index > 0) {
                selectedRow = rows.get(index - 1);
                selectedRow.refreshReviewDialog();
                return;
            }
        } else {
            if (index < filledRows - 1) {
                selectedRow = rows.get(index + 1);
                selectedRow.refreshReviewDialog();
                return;
            }
        }

        pendingNext = true;
        onClick(nextButton);
    }

    // == Inner: QuestionRow ==
    private class QuestionRow extends Component implements ClickListener, AnswerInputScreen.AnswerListener {
        /**
         * Bitmap scaled to a square with a side of row height minus twice imagePadding; null until
         * a row height is known.
         */
        Bitmap2 image;
        /**
         * Raw image data from setRowImage. It is kept for reloads on resize and is passed to both
         * dialogs.
         */
        Object imageSource;
        /**
         * Label from getAnswerLabel at bind time; typed answers are compared against it to colour
         * them.
         */
        String correctAnswer;
        /**
         * Title of the challenge. When it is not null it is drawn in place of an image, and
         * setRowImage leaves the image untouched.
         */
        String caption;
        /**
         * 1-based question number shown in the index column.
         */
        int index;
        Challenge challenge;
        boolean revealed;

        //components
        LinearLayoutPanel controls;
        TextLabel2 answerLabel;
        TextLabel2 indexLabel;
        TextLabel emailButton;
        TextLabel revealButton;
        TextLabel editButton;
        TextLabel2 captionLabel;

        /**
         * The controls panel and the three buttons are created on the parent panel, not on the
         * row; the row positions, sizes and draws controls itself.
         */
        public QuestionRow(Component parent) {
            super(parent);
            controls = new LinearLayoutPanel(parent, true);

            answerLabel = new TextLabel2(this);
            answerLabel.setBackground(null);
            answerLabel.setShrinkToFit(true);
            answerLabel.setHyphenation(true);
            answerLabel.setTextColor(ColorName.TEXT);

            indexLabel = new TextLabel2(this);
            indexLabel.setBackground(null);
            indexLabel.setShrinkToFit(true);
            indexLabel.setTextColor(ColorName.TEXT);

            // The answer text and the button row share the controls panel with equal weights.
            controls.addChild(answerLabel, 50, 1);
            emailButton = new TextLabel(parent, StringIds.SUBMIT, this);
            revealButton = new TextLabel(parent, StringIds.ANSWER, this);
            editButton = new TextLabel(parent, StringIds.HINT, this);

            emailButton.setWrapping(true);
            revealButton.setWrapping(true);
            editButton.setWrapping(true);

            captionLabel = new TextLabel2(this);
            captionLabel.setHyphenation(true);
            DeviceInfo device = AppHost.instance.getDisplay();
            captionLabel.setFontSize(device.dp(16));

            // Buttons appear in this order: email, reveal, edit.
            TextLabel[] labels = {emailButton, revealButton, editButton};
            ButtonRow bottomRow = new ButtonRow(parent, labels);
            controls.addChild(bottomRow, 50, 1);
        }

        /**
         * Shows the correct answer in the accent colour and records the reveal. It does nothing if
         * the row is already revealed.
         */
        private void revealAnswer() {
            if (!revealed) {
                String answer = session.getAnswerLabel(challenge);
                // Reports the card id, the correct label and the display answer through
                // IdentificationManager.
                IdentificationManager.getInstance().sendError(session.getCardId(), answer, getDisplayAnswer());
                // The checked flag for this locale is what lets bindQuestion show the row as
                // revealed after paging away and back.
                getOrCreateFlag().addCheckedOption(localeId, true);
                revealed = true;
                revealButton.setTextColor(ColorName.ACCENT);
                answerLabel.setText(answer);
                answerLabel.setTextColor(ColorName.ACCENT);
                editButton.setTextColor(ColorName.TEXT);
                // Marking the state modified makes onStop save the reveal.
                state.setModified(true);
                if (!revealNoticeShown) {
                    revealNoticeShown = true;
                    ScreenHolder.instance.showMessage(StringIds.REVEAL_NOTICE);
                }
            }
        }

        /**
         * When AnswerFactory finds no MultiChoiceAnswer, this creates one and attaches it to slot
         * 5 of the challenge. The returned object is the one later calls change.
         */
        private MultiChoiceAnswer getOrCreateFlag() {
            MultiChoiceAnswer flag = AnswerFactory.getMultiChoiceAnswer(challenge);
            if (flag == null) {
                flag = new MultiChoiceAnswer();
                challenge.setSlot(5, flag);
            }
            return flag;
        }

        private String getDisplayAnswer() {
            String answer = session.getAnswerText(challenge);
            ListAnswer listAnswer = AnswerFactory.getListAnswer(challenge);
            String option;
            if (listAnswer == null) {
                option = null;
            } else {
                option = listAnswer.getOption(0, answer, LanguageManager.getInstance().findSpec("en"));
            }
            return option == null ? "@" + answer : option;
        }

        /**
         * The caller picks where the editor returns: this screen for the row's button, or the
         * review dialog for onOptionC. This row is passed as listener, so the result arrives in
         * onAnswer.
         */
        private void openAnswerPopup(BaseScreen previous) {
            if (answerInputScreen == null) {
                answerInputScreen = new AnswerInputScreen(ReviewAnswersScreen.this);
            }
            answerInputScreen.setParent(previous);
            answerInputScreen.loadAnswer(session.getCardId(), answerLabel.getText(), caption, getDisplayAnswer(),
                    imageSource, this);
            ScreenHolder.instance.setMainView(answerInputScreen);
        }

        /**
         * Creates the shared dialog on first use and selects this row before filling it, so dialog
         * callbacks act on the row that was tapped.
         */
        private void openHintDialog() {
            if (reviewDialog == null) {
                reviewDialog = new SingleAnswerReview(ReviewAnswersScreen.this);
            }
            selectedRow = this;
            refreshReviewDialog();
            ScreenHolder.instance.setMainView(reviewDialog);
        }

        /**
         * Dereferences reviewDialog without a null check, so it may only run after openHintDialog
         * has created the dialog.
         */
        private void refreshReviewDialog() {
            // Update the review dialog
            SingleAnswerReview dialog = reviewDialog;
            String primaryAnswer = answerLabel.getText();
            Challenge question = challenge;
            Object imageData = imageSource;
            ReviewAnswersScreen screen = ReviewAnswersScreen.this;
            int questionIdx = index;
            int totalQuestions = challenges.length;
            // The dialog gets the row's current answer text, the email-enabled state and the
            // reveal and edit colours as they stand.
            dialog.populate(primaryAnswer, question, imageData, screen, questionIdx, totalQuestions, state.getAlphabet(),
                    emailButton.isEnabled(), revealButton.getTextColor(), editButton.getTextColor());
        }

        // == Callbacks ==

        @Override
        public void onAnswer(String result) {
            // Stores the typed answer for this locale, clears the revealed mark on the row and
            // marks the state modified.
            MultiChoiceAnswer flag = getOrCreateFlag();
            flag.addTextOption(localeId, result);
            revealed = false;
            answerLabel.setText(result);
            Color textColor;
            // For example, with a correct answer of "cat", typing "cot" turns the answer and edit
            // button WRONG, while "cat" keeps the normal text colour.
            if (result.equals(correctAnswer)) {
                textColor = ColorName.TEXT;
            } else {
                textColor = ColorName.WRONG;
            }
            answerLabel.setTextColor(textColor);
            editButton.setTextColor(textColor);
            revealButton.setTextColor(ColorName.TEXT);
            state.setModified(true);

            // Refresh dialog state if open
            if (reviewDialog != null && selectedRow != null) {
                // The row refreshed is selectedRow, which may differ from the row that received
                // the answer.
                selectedRow.refreshReviewDialog();
            }
        }

        @Override
        public void onTouch(TouchEvent event) {
            // Rows without a bound challenge ignore touches.
            if (challenge == null) return;

            // The controls receive every event first, so the buttons work whether or not the image
            // is hit.
            controls.onTouch(event);

            if (event.isTap() && challenge != null) {
                // Example with left 0, indexWidth 50, padding 5 and height 100: a tap opens the
                // dialog when x is 55 to 144 and y is top+5 to top+94.
                int imgLeft = left + imagePadding + indexWidth;
                int imgTop = top + imagePadding;
                int imgSize = height - imagePadding * 2;
                if (event.getCurrentX() >= imgLeft && event.getCurrentX() < imgLeft + imgSize &&
                        event.getCurrentY() >= imgTop && event.getCurrentY() < imgTop + imgSize) {
                    openHintDialog();
                }
            }
        }

        @Override
        public void draw(Renderer renderer) {
            super.draw(renderer);
            // The image takes priority over the caption. A row with no challenge draws only what
            // super.draw paints.
            if (challenge != null) {
                Bitmap2 rowImage = image;
                if (rowImage != null) {
                    renderer.drawImageAt(rowImage, left + imagePadding + indexWidth, top + imagePadding);
                } else if (caption != null) {
                    captionLabel.draw(renderer);
                }
                indexLabel.draw(renderer);
                controls.draw(renderer);
            }
        }

        @Override
        public void setPosition(int left, int top) {
            super.setPosition(left, top);
            // The index column is placed at x 0, not at the row's left edge.
            indexLabel.setPosition(0, top);
            // The controls start after the index column and a square as wide as the row is tall,
            // which is the space the image uses.
            controls.setPosition(height + left + indexWidth, top);
            captionLabel.setPosition(left + imagePadding + indexWidth, top + imagePadding);
        }

        @Override
        public void onSizeChanged(int width, int height) {
            super.onSizeChanged(width, height);
            // Example: width 600, height 100 and indexWidth 50 leave a 450-wide controls panel.
            controls.setSize(width - height - indexWidth, height);
            indexLabel.setSize(indexWidth, height);
            int imgSize = height - imagePadding * 2;
            if (caption == null && imageSource != null) {
                // The bitmap is reloaded only when the square size changes. A row with a caption
                // or no image source gets no bitmap here.
                if (image == null || image.getHeight() != imgSize) {
                    image = AppHost.instance.loadImageFromObject(imageSource, imgSize, imgSize);
                }
            }
            captionLabel.setSize(imgSize, imgSize);
        }

        @Override
        public void onClick(InteractiveWidget widget) {
            // Email uses the correct answer as the field name, reveal marks the answer shown, and
            // edit opens the answer editor returning to this screen.
            if (widget == emailButton) {
                ReviewAnswersScreen.this.onEmail(ReviewAnswersScreen.this, challenge, correctAnswer);
            } else if (widget == revealButton) {
                revealAnswer();
            } else if (widget == editButton) {
                openAnswerPopup(ReviewAnswersScreen.this);
            }
        }

        // == Public row API ==

        public void clearRow() {
            // Only the image and the challenge are cleared, and the answer text is blanked.
            // Caption, index and button states wait for the next bindQuestion.
            imageSource = null;
            image = null;
            challenge = null;
            answerLabel.setText("");
        }

        /**
         * Does nothing when the row has a caption.
         */
        public void setRowImage(Object imageData) {
            if (caption == null) {
                imageSource = imageData;
                image = null;
                int rowHeight = height;
                // Before the first layout the height is 0 and no bitmap is made. onSizeChanged loads
                // one later only when imageSource is not null, so a null source gets no
                // placeholder.
                if (rowHeight > 0) {
                    int imgSize = rowHeight - imagePadding * 2;
                    if (imageData == null) {
                        image = AppHost.instance.loadImageFile("base/weltevia.png", imgSize, imgSize);
                    } else {
                        image = AppHost.instance.loadImageFromObject(imageData, imgSize, imgSize);
                    }
                }
            }
        }

        /**
         * Must run before setRowImage, because setRowImage checks the caption set here.
         */
        public void bindQuestion(Challenge question, int index) {
            challenge = question;
            String answer = session.getAnswerLabel(question);
            correctAnswer = answer;
            answerLabel.setText(answer);
            this.index = index;
            String indexStr = Integer.toString(this.index);
            // Pads single digits to two places, so 7 shows as "07", while 12 and 100 show
            // unchanged.
            String paddedIndex = (this.index < 10 ? "0" : "") + indexStr;
            indexLabel.setText(paddedIndex);

            if (question.hasSlots()) {
                // Email is allowed only when the session counts the question as correct or
                // skipped.
                emailButton.setEnabled(session.isCorrect(question) || session.isSkipped(question));
                revealButton.setEnabled(true);
                MultiChoiceAnswer flag = AnswerFactory.getMultiChoiceAnswer(question);
                // Revealed state is read back from the flag's checked option for this locale.
                revealed = flag != null && flag.isOptionChecked(localeId);

                String savedAnswer = null;
                if (flag != null) {
                    savedAnswer = flag.getOptionLabel(localeId);
                }
                // A saved answer that differs from the correct label counts as wrong and replaces
                // the shown text.
                boolean isWrongAnswer = (savedAnswer != null) && !savedAnswer.equals(correctAnswer);

                revealButton.setTextColor(revealed ? ColorName.ACCENT : ColorName.TEXT);
                // The revealed accent colour takes priority over the wrong colour.
                answerLabel.setTextColor(revealed ? ColorName.ACCENT : (isWrongAnswer ? ColorName.WRONG : ColorName.TEXT));

                if (isWrongAnswer) {
                    answerLabel.setText(savedAnswer);
                }

                editButton.setEnabled(canEditAnswers);
                editButton.setShowBackground(canEditAnswers);
                editButton.setTextColor(isWrongAnswer ? ColorName.WRONG : ColorName.TEXT);
            } else {
                // Questions without slots get all three buttons disabled, and their colours are
                // left as they were.
                emailButton.setEnabled(false);
                editButton.setEnabled(false);
                revealButton.setEnabled(false);
            }

            String title = question.getTitle();
            // A null title leaves the label's old text in place, but draw checks caption, so it is
            // not shown.
            caption = title;
            if (title != null) {
                captionLabel.setText(title);
            }
        }
    }

}
