package app.hangman.ui;

/**
 * Keeps one of a set of toggle buttons checked, like radio buttons. A tap on a button checks it
 * and unchecks the others, then the change goes to the owner when the owner is a CheckListener.
 */
public class SelectionGroup implements CheckListener {
	private final ToggleButton[] buttons;
	private CheckListener listener;
	private boolean allowEmpty;
	private ToggleButton selected;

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
		this.selected = selected;
		for (ToggleButton button : buttons) {
			button.setChecked(button == selected);
		}
	}

	/**
	 * When true, a tap on the checked button unchecks it and the owner hears of it with a null
	 * source.
	 */
	public void setAllowEmpty(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	public void setListener(CheckListener listener) {
		this.listener = listener;
	}

	/** The checked button, or null when none is. */
	public ToggleButton getSelected() {
		return selected;
	}

	@Override
	public void onCheckChanged(CheckableControl source, boolean checked) {
		if (allowEmpty && source == selected) {
			select(null);
			if (listener != null) {
				listener.onCheckChanged(null, false);
			}
			return;
		}
		// A tap on the checked button leaves it checked.
		select((ToggleButton) source);
		if (listener != null) {
			listener.onCheckChanged(source, true);
		}
	}
}
