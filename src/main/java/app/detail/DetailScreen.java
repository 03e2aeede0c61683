package app.detail;

import app.constants.HelpStrings;
import app.hangman.ui.TextLabel2;
import app.screen.BaseScreen;
import app.screen.GameScreen;

/**
 * Screen that shows the definition of a word: a loading notice until the text arrives, then the
 * word as the title over its definition.
 */
public class DetailScreen extends GameScreen {
    private final TextLabel2 text;

    public DetailScreen(BaseScreen parent) {
        super("Detail", parent);
        text = new TextLabel2(this);
        setContent(text);
    }

    /** Clears the title and the text. */
    public void reset() {
        setTitle("");
        text.setTextResId(0);
        text.setText("");
    }

    public void showLoading() {
        text.setTextResId(HelpStrings.LOADING);
    }

    public void showDefinition(String word, String definition) {
        setTitle(word);
        text.setTextResId(0);
        text.setText(definition);
    }
}
