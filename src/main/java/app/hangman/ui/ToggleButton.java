/*
 * Text label that toggles on a tap or clickAt and shows its state through colours: the checked
 * background is remembered from the label's paints, while the unchecked look uses fixed theme
 * colours. Each change to size or height reapplies the state so the colours persist.
 */
package app.hangman.ui;

import app.advert.ColorName;
import app.settings.Settings;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.TouchEvent;

public class ToggleButton extends TextLabel implements CheckableControl {
	private boolean checked;
	private Color checkedColor;
	private Color uncheckedColor;
	private CheckListener listener;
	private Color hoverColor = ColorName.ACCENT;
	private boolean checkable = true;

	public ToggleButton(Component parent, String text) {
		super(parent);
		setLabel(text);
	}

	public ToggleButton(Component parent, int msgId) {
		this(parent, msgId, null);
	}

	@Override
	public void setBackgroundColor(Color color) {
		super.setBackgroundColor(color);
		// Any background set from outside becomes the checked colour.
		checkedColor = bgPaint.getColor();
	}

	public ToggleButton(Component parent, int msgId, CheckListener listener) {
		super(parent, msgId);
		this.listener = listener;
	}

	/**
	 * {@inheritDoc} <code>void</code>
	 */
	@Override
	public void onTouch(TouchEvent t) {
		// Counts as a tap only when the touch both started and ended inside the button.
		if (contains(t) && t.isReleaseEvent() && contains(t.getStartX(), t.getStartY())) {
			if (checkable) {
				setChecked(!checked);
			}
			// The listener is told even when the button is not checkable, with the unchanged
			// state.
			if (listener != null) {
				listener.onCheckChanged(this, checked);
			}
		}
	}

	@Override
	protected void initPaints() {
		super.initPaints();
		checkedColor = bgPaint.getColor();
		uncheckedColor = textPaint.getColor();
	}

	/**
	 * {@inheritDoc} <code>void</code>
	 */
	@Override
	public void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);
		// Reapplies the state colours after the superclass has handled the new size.
		setChecked(checked);
	}

	/**
	 * {@inheritDoc} <code>void</code>
	 */
	@Override
	public void setHeight(int height) {
		super.setHeight(height);
		setChecked(checked);
	}

	/**
	 * {@inheritDoc} <code>void</code>
	 */
	@Override
	public boolean clickAt(int x, int y) {
		if (contains(x, y)) {
			if (checkable) {
				setChecked(!checked);
			}
			if (listener != null) {
				listener.onCheckChanged(this, checked);
			}
			return true;
		}
		return false;
	}

	/**
	 * Set the checked status of this toggle button.
	 * 
	 * @param value the new status
	 */
	@Override
	public void setChecked(boolean value) {
		this.checked = value;
		if (checked) {
			// Calls the superclass directly so the override does not record this colour as the
			// checked one; the text colour follows the modern-style setting.
			super.setBackgroundColor(checkedColor);
			super.setGradient(Settings.modernStyle ? hoverColor : uncheckedColor,
					isGradientEnabled() ? ColorName.DEFAULT : null, FontStyle.NORMAL);
		} else {
			// Unchecked uses the hint background; calling super keeps checkedColor intact.
			super.setBackgroundColor(ColorName.HINT);
			super.setGradient(Settings.modernStyle ? ColorName.BORDER : ColorName.DISABLED,
					isGradientEnabled() ? ColorName.DEFAULT : null, FontStyle.NORMAL);
		}
		updateColors();
	}

	/**
	 * A button that is not checkable keeps its state when tapped and only notifies the listener.
	 */
	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	@Override
	public void setCheckListener(CheckListener listener5) {
		this.listener = listener5;
	}
}
