/*
 * Shows one challenge answer in a single slot, either as an image or, when the challenge has a
 * title, as a large text label, above a row of three text buttons and a previous/next row.
 * populate fills the screen for one position in a list and stores the ReviewListener, and onClick
 * forwards each button press to that listener, so populate must run before any click. When the
 * challenge has slots and its NameItAnswer index is nonzero, a small footer label sits at the
 * answer's bottom-right corner. Because the footer lives outside the layout, setPosition places
 * it, onSizeChanged sizes it, draw paints it, and onTouch turns a tap on it into a LicenseDialog
 * popup.
 */
package app.review;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.book.Challenge;
import app.graphics.Color;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.ClickListener;
import app.hangman.ui.Component;
import app.hangman.ui.ImageView2;
import app.hangman.ui.ImageView3;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;
import app.hangman.ui.TextLabel2;
import app.lang.Alphabet;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;
import app.survey.AnswerFactory;
import app.survey.NameItAnswer;
import app.ui.ButtonRow;
import app.ui.LinearLayoutPanel;

/*
	SingleAnswerReview shows one answer of a challenge, either as an image
	or as a title text, with Previous/Next navigation and three action buttons.

	Button presses are passed to a ReviewListener. When the challenge has an
    attachment, a small label is shown on the answer; tapping it opens the
    attachment in a dialog.
*/
public class SingleAnswerReview extends GameScreen implements ClickListener {
    /**
     * The challenge last passed to populate; the primary button hands it back to the listener.
     */
    private Challenge item;
    /**
     * The challenge's title. When it is null the answer is shown as an image; otherwise titleLabel
     * shows this text in the image's place.
     */
    private String answerText;
    private String title;
    /**
     * Set by populate from the challenge when it has slots, and null otherwise. The footer is
     * shown only when this is non-null with a nonzero index.
     */
    private NameItAnswer attachment;
    private ReviewListener listener;
    private LinearLayoutPanel mainLayout;
    private ImageView2 answerField;
    private ImageView3 previousButton;
    private ImageView3 nextButton;
    private TextLabel primaryButton;
    private TextLabel secondaryButton;
    private TextLabel tertiaryButton;
    private TextLabel2 titleLabel;
    private TextLabel2 footerLabel;
    /**
     * Pixel bounds for the side of the square footer label; set once in the constructor and
     * applied in onSizeChanged.
     */
    private int minHeight;
    private int maxHeight;
    /**
     * A single dialog, reused for every tap on the footer.
     */
    private LicenseDialog reviewHelper;

    public SingleAnswerReview(BaseScreen screen) {
        super("SingleAnswerReview", screen);
        DeviceInfo device = AppHost.instance.getDisplay();
        int gap = device.scale(2);
        boolean narrow = device.isCompact();
        int compactWidth = 50;
        // Size given to the navigation row: 50 on compact displays, 80 on large tablets, 70
        // otherwise. compactWidth is reused for the button row on non-tablets.
        int sideWidth = narrow ? compactWidth : device.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET ? 80 : 70;
        mainLayout = new LinearLayoutPanel(this, true);
        mainLayout.setBackgroundColor(ColorName.DEFAULT);
        answerField = new ImageView2(this);
        LinearLayoutPanel navRow = new LinearLayoutPanel(this, false);
        previousButton = new ImageView3(navRow, "base/previous.png", "base/previous_grey.png");

        previousButton.setListener(this);
        previousButton.setFitMode(ImageView3.FIT_WIDTH);
        nextButton = new ImageView3(navRow, "base/next.png", "base/next_grey.png");

        nextButton.setFitMode(ImageView3.FIT_WIDTH);

        nextButton.setListener(this);
        navRow.addChild(previousButton, 50, 1);
        navRow.addChild(nextButton, 50, 1);
        primaryButton = new TextLabel(this, StringIds.PRIMARY_LABEL, this);
        secondaryButton = new TextLabel(this, StringIds.SECONDARY_LABEL, this);
        tertiaryButton = new TextLabel(this, StringIds.TERTIARY_LABEL, this);

        primaryButton.setWrapping(true);
        secondaryButton.setWrapping(true);
        tertiaryButton.setWrapping(true);
        TextLabel[] buttons = new TextLabel[]{primaryButton, secondaryButton, tertiaryButton};
        ButtonRow buttonRow = new ButtonRow(this, buttons);

        titleLabel = new TextLabel2(this);
        titleLabel.setHyphenation(false);
        titleLabel.setFontSize(28);
        titleLabel.setVisible(false);
        // answerField and titleLabel take the same slot arguments; populate makes exactly one of
        // them visible at a time.
        mainLayout.addChild(answerField, 100, 1);
        mainLayout.addChild(titleLabel, 100, 1);
        mainLayout.addChild(buttonRow, device.isTablet() ? 60 : compactWidth, 2);
        mainLayout.addChild(navRow, sideWidth, 2);
        mainLayout.setSpacing(gap);
        setContent(mainLayout);
        show();
        // The footer label is not added to mainLayout. draw and onTouch draw it and hit-test it
        // directly.
        footerLabel = new TextLabel2(this, "©");
        footerLabel.setBackgroundColor(null);
        minHeight = device.toPixels(10);
        maxHeight = device.toPixels(device.isTablet() ? 48 : 32);
        reviewHelper = new LicenseDialog(this);
    }

    /**
     * Keeps the image and the title the same size, so switching between them does not shift the
     * layout. The visible one is the source: a visible image's size goes to the title; otherwise
     * the title's size and position go to the image. For example, a visible 300x200 image with a
     * title of width 0 makes the title 300x200. Nothing happens while both widths are 0 or already
     * equal.
     */
    private void syncInputs() {
        if ((answerField.getWidth() > 0 || titleLabel.getWidth() > 0) && answerField.getWidth() != titleLabel.getWidth()) {
            if (answerField.isVisible()) {
                titleLabel.setSize(answerField.getWidth(), answerField.getHeight());
            } else {
                answerField.setSize(titleLabel.getWidth(), titleLabel.getHeight());
                answerField.setPosition(titleLabel.getX(), titleLabel.getY());
            }
        }
    }

    /**
     * The current attachment is loaded into the dialog before it is shown centered. This is
     * reached only from onTouch while the footer is visible, which populate allows only when the
     * attachment is non-null.
     */
    private void showAttachment() {
        reviewHelper.showLicense(attachment);
        ScreenHolder.instance.showCenteredPopup(reviewHelper);
    }

    @Override
    public void onTouch(TouchEvent event) {
        // The footer test comes first, so a tap on the footer opens the attachment and is not also
        // passed to the widgets beneath it. Other events reach the children only when they fall
        // inside this screen.
        if (event.isTap() && footerLabel.isVisible() && footerLabel.getText().length() > 0 && footerLabel.contains(event)) {
            showAttachment();
        } else if (contains(event)) {
            super.onTouch(event);
        }
    }

    @Override
    public void draw(Renderer renderer) {
        super.draw(renderer);
        // Uses the same visible-and-non-empty test as onTouch, so the footer can be tapped only
        // when it is drawn.
        if (footerLabel.isVisible() && footerLabel.getText().length() > 0) {
            // Drawn after super.draw so it sits on top of the answer.
            footerLabel.draw(renderer);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setPosition(int width, int height) {
        super.setPosition(width, height);
        if (footerLabel.isVisible()) {
            footerLabel.setTextColor(ColorName.HIGHLIGHT);
            // The footer's right and bottom edges align with the answer's, pulled in by the
            // answer's offsets. For example, with the answer at x 20, width 300 and offsetX 10,
            // and a 30-wide footer, footerX = 20 + 300 - 30 - 10 = 280. The footer's size comes
            // from onSizeChanged.
            int footerX = answerField.getX() + answerField.getWidth() - footerLabel.getWidth() - answerField.getOffsetX();
            int footerY = answerField.getY() + answerField.getHeight() - footerLabel.getHeight() - answerField.getOffsetY();
            footerLabel.setPosition(footerX, footerY);
        }
        // Runs after super.setPosition so the widths it compares are the freshly laid-out ones.
        syncInputs();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // footer label is a square of 10% of the height, kept between minHeight and maxHeight
        double heightValue = (double) height;
        Double.isNaN(heightValue);
        // The cast truncates, and the result is then clamped. For example, if minHeight is 20 and
        // maxHeight 64: height 800 gives 80, capped to 64; height 150 gives 15, raised to 20;
        // height 500 gives 50, kept.
        int target = (int) (heightValue * 0.1D);
        int minValue = minHeight;
        if (target >= minValue) {
            minValue = maxHeight;
            if (target > minValue) {
                target = minValue;
            }
        } else {
            target = minValue;
        }
        footerLabel.setSize(target, target);
    }

    public void clearAnswer() {
        // Only the image is cleared; any title text stays on titleLabel.
        answerField.clearImage();
    }

    /**
     * index is the 1-based position in a list of count items. Only one of the image source or the
     * title text is replaced; the other widget keeps its earlier content but is hidden below.
     */
    public void populate(String titleText, Challenge challenge, Object imageSource, ReviewListener reviewListener, int index, int count, Alphabet alphabet, boolean primaryEnabled, Color secondaryColor, Color tertiaryColor) {
        title = titleText;
        this.item = challenge;
        String value = challenge.getTitle();
        this.answerText = value;
        this.listener = reviewListener;
        if (value == null) {
            answerField.setImageSource(imageSource);
        } else {
            titleLabel.setText(value);
        }

        Component answerComponent = this.answerField;
        String answerValue = this.answerText;
        boolean defaultFlag = false;
        answerComponent.setVisible(answerValue == null);
        titleLabel.setVisible(this.answerText != null);
        if (this.answerText == null && answerField.getWidth() > 0) {
            ImageView2 answerImage = this.answerField;
            answerImage.setSize(answerImage.getWidth(), this.answerField.getHeight());
        }

        // A title label that has not been laid out yet borrows the image's current size, so the
        // text has an area before the next layout pass.
        if (this.answerText != null && this.titleLabel.getWidth() == 0) {
            this.titleLabel.setSize(this.answerField.getWidth(), this.answerField.getHeight());
        }

        // variant is 1 for the first item, 3 for the last and 2 otherwise. Index 1 is tested
        // first, so a single item gets variant 1.
        int variant;
        if (index == 1) {
            variant = 1;
        } else if (index == count) {
            variant = 3;
        } else {
            variant = 2;
        }

        previousButton.setEnabled(variant != 1);
        // With index 1 of 1, previous is disabled by variant 1 and next by count > 1. With index 3
        // of 5, both are enabled.
        nextButton.setEnabled(variant != 3 && count > 1);
        primaryButton.setEnabled(primaryEnabled);
        secondaryButton.setTextColor(secondaryColor);
        tertiaryButton.setTextColor(tertiaryColor);
        // For example, title "Review" at index 2 of 5 becomes "Review (2/5)". The plain title is
        // kept for the primary button.
        this.setTitle(this.title + " (" + index + "/" + count + ")");
        if (challenge.hasSlots()) {
            this.attachment = AnswerFactory.getNameItAnswer(challenge);
        } else {
            this.attachment = null;
        }

        Component footer = this.footerLabel;
        NameItAnswer attachmentItem = this.attachment;
        // A NameItAnswer whose index is 0 counts as no attachment, so the footer stays hidden.
        footer.setVisible(attachmentItem != null && attachmentItem.getIndex() != 0 ? true : defaultFlag);
    }

    @Override
    public void onClick(InteractiveWidget widget) {
        // Each widget maps to one listener method. The primary button also passes this screen, the
        // current challenge and the title without its position suffix.
        if (widget == previousButton) {
            listener.onPrevious();
        } else if (widget == nextButton) {
            listener.onNext();
        } else if (widget == primaryButton) {
            listener.onEmail(this, item, title);
        } else if (widget == secondaryButton) {
            listener.onOptionB();
        } else if (widget == tertiaryButton) {
            listener.onOptionC();
        }
    }

    /**
     * Receives the five button actions of this screen; it is supplied anew with each populate
     * call.
     */
    interface ReviewListener {
        void onOptionC();

        void onEmail(BaseScreen screen, Challenge item, String title);

        void onOptionB();

        void onPrevious();

        void onNext();
    }
}
