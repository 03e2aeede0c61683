package app.dialog;

import app.hangman.ui.Component;
import app.popup.ChoicePopup;

/**
 * A popup that shows a word and its definition; a touch outside closes it.
 */
public class DefinitionDialog extends ChoicePopup {

	private DefinitionDialog(Component parent) {
		super(parent, 0, true, false, null);
	}

	public static DefinitionDialog create(Component parent) {
		return new DefinitionDialog(parent);
	}

	public void attach(Component parent) {
		setParent(parent);
	}

	/**
	 * @param definition null when none is known
	 */
	public void setWord(String word, String definition) {
		setText(word.toUpperCase() + (definition != null ? "\n\n" + definition : ""));
	}

	public void show() {
		relayout();
	}
}
