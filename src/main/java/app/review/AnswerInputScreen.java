/*
 * Runs the screen where the user types an answer to one question, which is shown either as an
 * image or as a block of text. loadAnswer fills the screen and must run before any click or back
 * press, because savedAnswer and answerListener are read on those paths. Leaving by the back key
 * or goBack2 goes through confirmAndLeave, which asks for confirmation only when the typed text
 * differs from savedAnswer. The submit button saves at once. Each save sends a report through
 * IdentificationManager, hands the text to the AnswerListener and then clears the field.
 */
package app.review;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.Platform;
import app.advert.PlatformApi;
import app.advert.StringIds;
import app.book.IdentificationManager;
import app.settings.Settings;
import app.graphics.SoftKey;
import app.hangman.ui.ClickListener;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.ImageView2;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextField;
import app.hangman.ui.TextLabel;
import app.hangman.ui.TextLabel2;
import app.input.InputRouter;
import app.input.KeyboardPanel;
import app.lang.LanguageManager;
import app.lang.PreferenceProvider;
import app.popup.DialogCallback;
import app.popup.PromoChoice;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;
import app.ui.LinearLayoutPanel;

public class AnswerInputScreen extends GameScreen implements ClickListener {
    private int questionId;
    private String answerKey;
    /**
     * Holds the answer given to loadAnswer; typed text equal to it counts as unchanged and is
     * never saved, so it must be non-null before any click or back press.
     */
    private String savedAnswer;
    private AnswerListener answerListener;
    private LinearLayoutPanel mainLayout;
    private ImageView2 choicePanel;
    private TextLabel2 textInput;
    private String languageCode;
    private PreferenceProvider fontStyle;
    private InputRouter headerLabel;
    private TextField answerField;
    private TextLabel submitButton;
    private LinearLayoutPanel answerArea;
    /**
     * Becomes true after the first successful submit shows the warning dialog; later submits on
     * this same screen object return to the parent without it.
     */
    private boolean warnedOnce;

    public AnswerInputScreen(BaseScreen baseScreen) {
        super("InputAnswer", baseScreen);
        DeviceInfo deviceInfo = AppHost.instance.getDisplay();
        int spacing = deviceInfo.scale(5);
        this.mainLayout = new LinearLayoutPanel(this, true);
        this.mainLayout.setBackground(ColorName.DEFAULT);
        this.choicePanel = new ImageView2(this);
        this.textInput = new TextLabel2(this);
        this.textInput.setHyphenation(false);
        this.textInput.setFontSize(28);
        this.textInput.setVisible(false);
        this.languageCode = Settings.language;
        // Keyboard layout comes from the current language's spec, and onStart reloads it whenever
        // Settings.language has changed since then.
        this.fontStyle = LanguageManager.getInstance().findSpec(this.languageCode).getLayout();
        this.headerLabel = createKeyboard(this.fontStyle);
        KeyboardPanel keyboard = getKeyboardPanel();
        keyboard.setShift(true);
        keyboard.setSpaceChar(' ');
        // Left margin defaults to 70 and narrows by screen class: 55 on large tablets and large
        // phones, 50 on small tablets.
        int leftMargin = 70;
        DeviceInfo.ScreenSize screenSize = deviceInfo.screenSize;
        DeviceInfo.ScreenSize screenSize2 = DeviceInfo.ScreenSize.LARGE_TABLET;
        if (screenSize == screenSize2) {
            leftMargin = 55;
        } else if (screenSize == DeviceInfo.ScreenSize.SMALL_TABLET) {
            leftMargin = 50;
        } else if (screenSize == DeviceInfo.ScreenSize.LARGE_PHONE) {
            leftMargin = 55;
        }
        setLeftMargin(leftMargin);
        screenSize = deviceInfo.screenSize;
        // Right margin is 80 on large tablets and 70 otherwise; the SMALL_PHONE branch keeps that
        // same 70.
        int r = 70;
        if (screenSize == screenSize2) {
            r = 80;
        } else if (screenSize == DeviceInfo.ScreenSize.SMALL_PHONE) {
            r = 70;
        }
        setRightMargin(r);
        this.answerField = new TextField(this, this.headerLabel);
        this.submitButton = new TextLabel(this, StringIds.SUBMIT, this);
        this.submitButton.setWrapping(true);
        // Submit width is 240 on large tablets, 160 on other tablets, 110 on large phones and 80
        // otherwise, while the field gets 100 with mode 1.
        int buttonWidth = 80;
        if (deviceInfo.isTablet()) {
            buttonWidth = deviceInfo.screenSize == screenSize2 ? 240 : 160;
        } else if (deviceInfo.screenSize == DeviceInfo.ScreenSize.LARGE_PHONE) {
            buttonWidth = 110;
        }

        this.answerArea = new LinearLayoutPanel(this, false);
        this.answerArea.addChild(answerField, 100, 1);
        this.answerArea.addChild(submitButton, buttonWidth, 2);
        this.answerArea.setSpacing(spacing);
        this.answerArea.setPaddingStart(spacing);
        // Answer row height is 80 on tablets, 50 on large phones and 45 on any other screen.
        int areaHeight = 50;
        if (deviceInfo.isTablet()) {
            areaHeight = 80;
        } else if (deviceInfo.screenSize != DeviceInfo.ScreenSize.LARGE_PHONE) {
            areaHeight = 45;
        }
        // Stacks the image and the text label, only one of which loadAnswer leaves visible, then
        // the answer row and a 5-unit colored strip at the bottom.
        this.mainLayout.addChild(choicePanel, 100, 1);
        this.mainLayout.addChild(textInput, 100, 1);
        this.mainLayout.addChild(answerArea, areaHeight, 2);
        this.mainLayout.addChild(new ColoredPanel(this), 5, 2);
        this.mainLayout.setSpacing(spacing);
        setContent(mainLayout);
    }

    private void confirmAndLeave() {
        String string = this.answerField.getText();
        // For example, with savedAnswer "cat", empty text or "cat" returns straight to the parent,
        // while "dog" opens a dialog reading the answer label, ": " and then "dog".
        if (string.length() <= 0 || this.savedAnswer.equals(string)) {
            ScreenHolder.instance.setMainView(this.parent);
        } else {
            PlatformApi appHost = AppHost.instance;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(appHost.getString(StringIds.ANSWER_LABEL));
            stringBuilder.append(": ");
            stringBuilder.append(string);
            ScreenHolder.instance.showInfoDialog(stringBuilder.toString(), new DialogCallback() {
                @Override
                public void onChoice(PromoChoice dialogChoice) {
                    // Only YES saves, but every choice returns to the parent screen.
                    if (dialogChoice == PromoChoice.YES) {
                        AnswerInputScreen.this.saveAnswer();
                    }
                    ScreenHolder.instance.setMainView(AnswerInputScreen.this.parent);
                }
            });
        }
    }

    private void saveAnswer() {
        // The report carries the previous answer and the current text, and the listener gets the
        // same text, so the field must be read before it is cleared below.
        IdentificationManager.getInstance().sendReport(this.questionId, this.savedAnswer, this.answerField.getText(), this.answerKey);
        this.answerListener.onAnswer(this.answerField.getText());
        this.answerField.setText("");
    }

    @Override
    protected void goBack2() {
        confirmAndLeave();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen can be shown again after a language change, so the keyboard layout is swapped
        // here and not only in the constructor.
        if (!this.languageCode.equals(Settings.language)) {
            this.languageCode = Settings.language;
            this.fontStyle = LanguageManager.getInstance().findSpec(this.languageCode).getLayout();
            getKeyboardPanel().setLayout(this.fontStyle);
        }
        getKeyboardPanel().setHintsVisible(false);
        onShow();
        // The target is set after onShow so that keystrokes go to the answer field.
        getKeyboard().setTarget(this.answerField);
    }

    @Override
    public void onSizeChanged(int view_w, int view_h) {
        super.onSizeChanged(view_w, view_h);
        // Only on the Swing platform, this replaces the constructor's sizes: the button becomes
        // 180 on large tablets, 120 on other tablets and 60 otherwise, and the row becomes 90 on
        // tablets and 60 otherwise.
        if (AppHost.instance.getPlatform() == Platform.SWING) {
            DeviceInfo deviceInfo = AppHost.instance.getDisplay();
            int wButton = 60;
            if (deviceInfo.isTablet()) {
                wButton = deviceInfo.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET ? 180 : 120;
            }
            int hInput = 60;
            if (deviceInfo.isTablet()) {
                hInput = 90;
            }
            this.answerArea.setChildValueTypeFor(this.submitButton, wButton, 2);
            this.mainLayout.setChildValueTypeFor(this.answerArea, hInput, 2);
        }
    }

    public void loadAnswer(int questionId, String previousAnswer, String correctAnswer, String key, Object image, AnswerListener listener) {
        this.questionId = questionId;
        this.savedAnswer = previousAnswer;
        this.answerKey = key;
        this.answerListener = listener;
        // A null correctAnswer selects image mode; otherwise its text is shown in the label and
        // the image is hidden.
        if (correctAnswer == null) {
            this.choicePanel.setImageSource(image);
        } else {
            this.textInput.setText(correctAnswer);
        }
        this.choicePanel.setVisible(correctAnswer == null);
        this.textInput.setVisible(correctAnswer != null);
        // Re-runs sizing for the image when the panel already has a width, so the new image is
        // scaled to it.
        if (correctAnswer == null && this.choicePanel.getWidth() > 0) {
            ImageView2 imageView = this.choicePanel;
            imageView.onSizeChanged(imageView.getWidth(), this.choicePanel.getHeight());
        }
        // A text label that has never been laid out (width 0) is sized from the image panel's
        // current bounds.
        if (correctAnswer != null && this.textInput.getWidth() == 0) {
            TextLabel2 textView = this.textInput;
            textView.onSizeChanged(this.choicePanel.getWidth(), this.choicePanel.getHeight());
        }
        setProgress(StringIds.INPUT_TITLE);
        // Prefilling with the previous answer means an untouched field counts as unchanged and is
        // not submitted.
        this.answerField.setText(previousAnswer);
    }

    @Override
    public void onClick(InteractiveWidget view) {
        // Any other widget, empty text or text equal to savedAnswer makes the click do nothing.
        if (view == this.submitButton && this.answerField.getText().length() > 0 && !this.savedAnswer.equals(this.answerField.getText())) {
            saveAnswer();
            if (this.warnedOnce) {
                ScreenHolder.instance.setMainView(this.parent);
            } else {
                this.warnedOnce = true;
                ScreenHolder.instance.showCheckboxList(StringIds.UNSAVED_WARNING, new DialogCallback() {
                    @Override
                    public void onChoice(PromoChoice dialogChoice) {
                        ScreenHolder.instance.setMainView(AnswerInputScreen.this.parent);
                    }
                }, true);
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // Hiding always hands the main view back to the parent screen.
        ScreenHolder.instance.setMainView(this.parent);
    }

    @Override
    public boolean onKeyPressed(SoftKey key) {
        // Other keys return false so they stay unhandled here; BACK is consumed after the
        // confirmation step.
        if (key != SoftKey.BACK) {
            return false;
        }
        confirmAndLeave();
        return true;
    }

    /**
     * Receives the submitted text after the report has been sent and before the field is cleared.
     */
    interface AnswerListener {
        void onAnswer(String answer);
    }
}
