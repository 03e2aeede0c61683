package app.hangman.ui;

import app.popup.ChoicePopup;

/**
 * Popup that offers options by their text ids, marks the selected one and reports the index of
 * the option chosen.
 */
public class OptionSelector extends ChoicePopup {
	private final int[] optionIds;

	public OptionSelector(Component parent, int[] optionIds, IndexListener listener) {
		super(parent, optionIds.length, false, false, null);
		this.optionIds = optionIds;
		for (int i = 0; i < optionIds.length; i++) {
			setItemLevel(i, optionIds[i]);
		}
		if (listener != null) {
			setListener(listener);
		}
	}

	public int getOptionId(int index) {
		return optionIds[index];
	}

	/** Marks the option at index; -1 marks none. */
	public void setSelected(int index) {
		for (int i = 0; i < optionIds.length; i++) {
			setItemChecked(i, i == index);
		}
	}

	public void setListener(final IndexListener listener) {
		setListener(new SelectionListener() {
			@Override
			public void onItemSelected(int index) {
				// -1 is a dismissal, not a choice.
				if (index >= 0) {
					listener.onIndexChanged(index);
				}
			}
		});
	}
}
