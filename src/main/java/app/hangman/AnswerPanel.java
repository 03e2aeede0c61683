/*
 * Shows the current word's category label above an on-screen letter keyboard, and passes the
 * keyboard's events on to the word model and to the GameControls owner. The letter tiles come from
 * an Alphabet's translated letter string, and bindScreen rebuilds them only when the session's
 * alphabet is a different object from the one last used. refreshWord reads the current challenge
 * from the session state, so bindScreen must have run first. refreshWord also restores the typed
 * text saved in the WordState. Each key event appends its character to typedText, writes the
 * result back to the WordState and marks the session state as modified.
 */
package app.hangman;

import app.book.BodyBase;
import app.book.GameSession;
import app.book.PackBody;
import app.effect.Renderable;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.hangman.ui.TextLabel2;
import app.input.KeyState;
import app.input.KeyboardListener;
import app.input.WordBoard;
import app.lang.Alphabet;
import app.survey.AnswerFactory;
import app.survey.TextAnswer;
import app.ui.LinearLayoutPanel;
import app.hangman.model.WordState;
import app.settings.Settings;

public class AnswerPanel extends LinearLayoutPanel implements KeyboardListener {

    /**
     * One KeyState per character of the translated alphabet, in the same order. setWordSource
     * replaces the whole array.
     */
    private KeyState[] letterTiles;
    private GameSession gameScreen;
    private BodyBase gameState;
    private GameControls controls;
    /**
     * Characters entered for the current word so far. It is copied into the WordState after each
     * key event, which lets refreshWord restore it later.
     */
    private String typedText = "";
    /**
     * Set by onClear or setRoundOver and cleared by refreshWord. While it is true, the owning
     * screen draws its board and sends touches there instead of to this panel.
     */
    private boolean roundOver = false;
    private Alphabet wordSource;
    private TextLabel2 categoryLabel;
    private Renderable overlay;
    private WordState wordState;
    private WordBoard keyboard;

    public AnswerPanel(Component parent, GameControls controls) {
        super(parent, true);
        this.controls = controls;
        categoryLabel = new TextLabel2(this);
        categoryLabel.setBackground(null);
        categoryLabel.setHandwritten(true);
        categoryLabel.setShrinkToFit(true);
        categoryLabel.setHyphenation(true);
        addChild(categoryLabel, 15, 1);
        keyboard = new WordBoard(this);
        keyboard.setMode(2);
        keyboard.setListener(this);
        keyboard.setVideoEnabled(false);
        addChild(keyboard, 85, 1);
        // Builds letterTiles from the app-wide alphabet before the keyboard gets them two lines
        // below; otherwise setTiles would receive the still-null field.
        setWordSource(Settings.alphabet);
        keyboard.setTiles(letterTiles);
        keyboard.setBackground(null);
    }

    /**
     * Refreshes the keyboard tiles with the hint flag, then marks the session state as modified
     * through onCancel.
     */
    public void setKeyboardEnabled(boolean hint, boolean enabled) {
        keyboard.refreshTiles(hint);
        onCancel();
    }

    /**
     * Tile count minus typed characters. For example, 26 tiles with 5 typed gives 21.
     * HangmanScreen2 derives its revealable-letter count from this value.
     */
    public int getRemainingLetters() {
        return letterTiles.length - typedText.length();
    }

    /**
     * Casts the session state to PackBody and its current challenge to WordState, so gameState
     * must be bound to such a session first.
     */
    public void refreshWord() {
        String title = ((PackBody) gameState).getCurrentTitle();
        wordState = (WordState) gameState.getCurrentChallenge();
        String wordText = wordState.getTypedText();
        // A word with nothing typed yet gives null. It becomes an empty string so that later
        // concatenation and getRemainingLetters work.
        wordText = wordText == null ? "" : wordText;
        typedText = wordText;
        keyboard.setWord(title, wordState.getAnswer(), wordText);
        // Loading a word reopens the round, which switches the owning screen back to the play
        // panels.
        roundOver = false;
        TextAnswer result = AnswerFactory.getTextAnswer(wordState);
        // Falls back to the literal "unknown" when the word has no text answer. Either string is
        // then passed through the session alphabet's translate.
        String category = result != null ? result.getText() : "unknown";
        category = gameState.getAlphabet().translate(category);
        categoryLabel.setText(category);
    }

    public void autoFill(int mistakes) {
        keyboard.autoFill(mistakes);
    }

    public boolean isRoundOver() {
        return roundOver;
    }

    public void setRoundOver(boolean roundOver) {
        this.roundOver = roundOver;
    }

    /**
     * Builds a new array rather than changing the old one. The keyboard keeps its old reference
     * until setTiles is called again, as the constructor and bindScreen both do.
     */
    public void setWordSource(Alphabet source) {
        wordSource = source;
        // One tile per character of the translated alphabet string, so an empty string gives a
        // keyboard with no tiles.
        String text = source.translate(source.getAlphabet());
        int count = text.length();
        letterTiles = new KeyState[count];
        for (int k = 0; k < count; k++) {
            char ch = text.charAt(k);
            letterTiles[k] = new KeyState(ch);
        }
    }

    public void bindScreen(GameSession screen) {
        gameScreen = screen;
        gameState = screen.getState();
        Alphabet source = screen.getState().getAlphabet();
        // This is a reference comparison: tiles are rebuilt and handed to the keyboard only when
        // the session supplies a different Alphabet object.
        if (wordSource != source) {
            setWordSource(source);
            keyboard.setTiles(letterTiles);
        }
    }

    @Override
    public void onKeyPress(char ch, boolean correct) {
        // Unlike onKeyRelease, a press neither commits a key nor refreshes the round. It only
        // records the character and marks the scene's final frame as shown.
        typedText += ch;
        wordState.setTypedText(typedText);
        onCancel();
        controls.updateTopBar();
    }

    @Override
    public void onClear() {
        roundOver = true;
        controls.update();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onCancel() {
        // Flags the session state as modified. Key events and setKeyboardEnabled call it, and so
        // do refreshViews and showHint in HangmanScreen2.
        gameState.setModified(true);
    }

    @Override
    public void onKeyRelease(char ch, boolean correct) {
        // A wrong key is committed to the WordState before its character is appended. After the
        // save, refreshRound updates the hint buttons and starts the scene's countdown animation.
        if (!correct) {
            wordState.commitKey();
        }
        typedText += ch;
        wordState.setTypedText(typedText);
        onCancel();
        if (!correct)
            controls.refreshRound();
    }

    public void enableKeyboard() {
        // Asks the keyboard to reveal one random letter. HangmanScreen2.giveLetter calls this
        // after its coin check passes.
        keyboard.revealRandomLetter(true);
    }

    @Override
    public void onCode(int code) {
    }

    /**
     * HintPanel shows the remove-letters button only while this returns true.
     */
    public boolean isKeyboardEnabled() {
        return keyboard.canHint();
    }

    @Override
    public void onTouch(TouchEvent event) {
        // Touches are ignored once no lives remain.
        if (wordState.getLivesLeft() == 0)
            return;
        super.onTouch(event);
    }

    @Override
    public void draw(Renderer renderer) {
        super.draw(renderer);
        // The overlay is drawn after the children so it appears on top of them.
        if (overlay != null)
            overlay.render(renderer);
    }
}
