package app.hangman.ui;

/**
 * Keeps one of a set of toggle buttons checked, like radio buttons. A tap on a button checks it
 * and unchecks the others, then the change goes to the owner when the owner is a CheckListener.
 */
public class SelectionGroup implements CheckListener {
	private final ToggleButton[] buttons;
	private final CheckListener listener;

	public SelectionGroup(Component owner, ToggleButton[] buttons) {
		this.buttons = buttons;
		this.listener = owner instanceof CheckListener ? (CheckListener) owner : null;
		for (ToggleButton button : buttons) {
			button.setCheckListener(this);
		}
	}

	/**
	 * Checks the given button and unchecks the others, without notifying the owner.
	 */
	public void select(ToggleButton selected) {
		for (ToggleButton button : buttons) {
			button.setChecked(button == selected);
		}
	}

	@Override
	public void onCheckChanged(CheckableControl source, boolean checked) {
		// A tap on the checked button leaves it checked.
		select((ToggleButton) source);
		if (listener != null) {
			listener.onCheckChanged(source, true);
		}
	}
}
