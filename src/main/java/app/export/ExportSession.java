package app.export;

import app.hangman.ui.TextLabel2;
import app.screen.BaseScreen;
import app.screen.GameScreen;

/**
 * Screen that shows a selection of a list for export: the chosen combination under its type.
 */
public class ExportSession extends GameScreen {
    private final TextLabel2 text;
    private String combo;
    private String type;

    private ExportSession(BaseScreen parent) {
        super("Export", parent);
        text = new TextLabel2(this);
        setContent(text);
    }

    public static ExportSession create(BaseScreen parent) {
        return new ExportSession(parent);
    }

    public void setValues(String combo, String type) {
        this.combo = combo;
        this.type = type;
    }

    /** Shows the values last set. */
    public void reload() {
        setTitle(type);
        text.setText(combo);
    }
}
