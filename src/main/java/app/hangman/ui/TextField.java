package app.hangman.ui;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.ColorName;
import app.effect.TextFit;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.input.InputHandler;
import app.input.InputRouter;
import app.lang.LanguageManager;
import app.screen.ScreenHolder;

/**
 * A text field is made up of :<br />
 * - a border background<br />
 * - some text<br />
 * - a blinking cursor <br />
 * - one "delete all" button at the right <br />
 * (unless you deactivate it using {@link TextField#setInputEnabled} with the
 * "false" value)
 */
public class TextField extends Component implements InputHandler {
	private Canvas2 centerPaint;
	private int padding;
	private int innerPadding;
	private Canvas2 borderPaint;

	private boolean enabled = true;
	/**
	 * Never null: setText maps null to "", and every other write stores a string built from the
	 * current text.
	 */
	private String text = "";

	private InputRouter focusHandler;
	private CancelableTask blinkTask;
	private boolean focused;
	private Canvas2 cursorPaint;
	private boolean cursorVisible;
	/**
	 * Ranges from 0 to text.length(). In left-to-right languages it counts characters from the
	 * start of text; in right-to-left ones it counts from the end, and paint converts it back.
	 */
	private int cursorPos;
	private int cursorHeight;
	private int cursorY;
	private ImageView3 clearButton;
	private int textX;
	/**
	 * 0 sends each change to textSink as final at once; any other value first sends a provisional
	 * notice and then the final value after this many ms.
	 */
	private int commitDelay = 0;
	private String placeholder;
	private CancelableTask pendingTask;
	private String pendingText;
	private SelectionListener textSink;
	/** Longest text typing may make; 0 means no limit. */
	private int maxLength;

	/**
	 * Create a new {@link TextField}.
	 * 
	 * @param parent the container of this component
	 * @param focusHandler the router that gives the input focus to this field
	 */
	public TextField(Component parent, InputRouter focusHandler) {
		super(parent);

		this.focusHandler = focusHandler;

		centerPaint = AppHost.instance.createPaint();
		centerPaint.setVerticalAlign(Placement.CENTER);

		borderPaint = AppHost.instance.createPaint();
		borderPaint.setColor(ColorName.BORDER);
		borderPaint.setPaintStyle(PaintStyle.STROKE);
		borderPaint.setLineWidth(AppHost.instance.getDisplay().scale(2));

		cursorPaint = AppHost.instance.createPaint();
		cursorPaint.setColor(ColorName.ACCENT);
		cursorPaint.setLineWidth(2);
		cursorPaint.setPaintStyle(PaintStyle.STROKE);

		setBackground(ColorName.NEUTRAL);

		padding = AppHost.instance.getDisplay().scale(2);
		// Text and the clear button sit scale(5) further in than the border.
		innerPadding = padding + AppHost.instance.getDisplay().scale(5);
		clearButton = new ImageView3(this, "text/remove_all_text.png");
	}


	/**
	 * Delay before the value is actually committed to {@link TextField#textSink}.
	 * 
	 * @param delay the delay in ms to wait before calling
	 * {@link TextField#textSink}, 0 to
	 * send it immediately
	 */
	public final void setCommitDelay(int delay) {
		this.commitDelay = delay;
	}


	/**
	 * * Set the text to display when the textfield is empty.
	 * 
	 * @param text the text to display when texfield is empty
	 */
	public void setPlaceholder(String text) {
		placeholder = text;
		
	}

	/**
	 * Indicate if the text field should be able to display text on screen and
	 * receive user input.
	 * 
	 * @param inputEnabled true to enable it, false to disable it
	 */
	public final void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public final void setInputEnabled(boolean inputEnabled) {
		this.enabled = inputEnabled;
	}

	/**
	 * {@inheritDoc}
	 * <code>void</code>
	 */
	@Override
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		textX = x + innerPadding;
		// Uses cursorHeight from setSize, so setSize must run before setPosition. E.g. height 40
		// gives cursorHeight 24 and cursorY = y + 8.
		cursorY = (height - cursorHeight) / 2 + y;
		// When input is disabled, the clear button is never laid out or painted, and paint and
		// onMouseClick leave no room for it.
		if (enabled) {
			clearButton.setPosition(x + width - innerPadding - clearButton.getPreferredWidth(),
					y + (height - clearButton.getPreferredHeight()) / 2);
		}
	}

	/**
	 * Set the position of the cursor.
	 * <p>
	 * The format of this parameter depends on the localization strategy. Eg, a
	 * left-to-right language will have a position going form natural order, a
	 * right-to-left language will have a reverse position.
	 * <p>
	 * See {@link LanguageSpec#isLeftToRight()} for more information.
	 * 
	 * @param pos the cursor position
	 */
	public void setCursorPos(int pos) {
		cursorPos = pos;

	}

	/**
	 * Delete 1 character before the cursor.
	 */
	@Override
	public void deleteChar() {
		// Removes the character at index cursorPos - 1. E.g. "abc" with cursorPos 2 becomes "ac"
		// with cursorPos 1. Empty text or a cursor at 0 changes nothing.
		if (!enabled) {
			return;
		}
		int len = text.length();
		if (len <= 0 || cursorPos <= 0)
			return;

		String str;
		if (cursorPos == len) {
			str = text.substring(0, len - 1);
		} else if (cursorPos == 1) {
			str = text.substring(cursorPos, len);
		} else {
			str = text.substring(0, cursorPos - 1) + text.substring(cursorPos, len);
		}
		cursorPos--;

		updateText(str);
	}

	@Override
	public void onTouch(TouchEvent t) {
		if (!contains(t) || !t.isTap() || !enabled) {
			return;
		}
		// Checked before cursor placement, so a tap on the clear button empties the field and
		// notifies the sink without moving the cursor. It also takes the focus if the field lacks
		// it.
		if (text.length() > 0 && clearButton.contains(t)) {
			text = "";
			cursorPos = 0;
			updateText(text);
			if (!focused) {
				focusHandler.setTarget(this);
			}
			return;
		}
		// Only a tap while this field already holds the focus moves the cursor. Any other tap just
		// moves the focus here.
		if (focusHandler.isActive()) {
			if (focusHandler.getTarget() == this) {
				// manage the cursor position

				int pos = t.getCurrentX() - this.left;
				pos -= innerPadding;

				int textWidth = centerPaint.getTextWidth(text);

				if (pos <= 0) {
					cursorPos = 0;
				} else if (pos <= textWidth) {
					// The cursor goes before the first character whose prefix is wider than the
					// tap. E.g. with 10 px characters and pos 25, the prefix widths are 10, 20 and
					// 30, so i = 3 and cursorPos = 2.
					for (int i = 1; i <= text.length(); i++) {
						if (pos < centerPaint.getTextWidth(text.substring(0, i))) {
							cursorPos = i - 1;
							break;
						}
					}
				} else {
					cursorPos = text.length();
				}

				// Store the position counted from the end for right-to-left languages.
				if (!LanguageManager.getInstance().getCurrentSpec().isLeftToRight()) {
					cursorPos = text.length() - cursorPos;
				}
			} else {
				focusHandler.setTarget(this);
			}
		} else {
			focusHandler.switchTarget(this);
		}

	}

	/**
	 * {@inheritDoc}
	 * <code>void</code>
	 */
	@Override
	public void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		// All sizes follow the height. E.g. height 40 gives font 20, cursor 24 and clear button
		// 30.
		centerPaint.setFontSize((int) (height * .5));
		cursorHeight = (int) (height * .6);
		int buttonSize = (int) (height * 0.75);
		if (enabled) {
			clearButton.setSize(buttonSize, buttonSize);
		}


	}

	/**
	 * {@inheritDoc}
	 * <code>void</code>
	 */
	@Override
	public void draw(Renderer renderer) {
		super.draw(renderer);
		// Inset by padding on both sides, minus 1 so the right stroke stays inside the bounds.
		int paddedWidth = width - padding * 2 - 1;

		renderer.drawGradientBox(left + padding, top, paddedWidth, height - 1, height / 6, height / 6, borderPaint);

		if (text.length() > 0) {
			centerPaint.setColor(ColorName.DEFAULT);
			// The clip keeps long text from running under the clear button. It is ended right
			// after the text is drawn.
			renderer.clipRect(left + padding, top, paddedWidth - (enabled ? clearButton.getPreferredWidth() : 0),
					height - 1);
			renderer.drawText(text, left + innerPadding, top + height / 2, centerPaint);
			renderer.end();
		} else if (placeholder != null) {
			// The placeholder font shrinks only for this draw. The size is restored afterwards, so
			// typed text keeps the height-based size.
			int tw = centerPaint.getTextWidth(placeholder);
			int maxTextWidth = width - innerPadding * 2;
			int fSizeBefore = centerPaint.getFontSize();
			if (maxTextWidth < tw) {
				TextFit.fitFontSize(placeholder, maxTextWidth, fSizeBefore - 1, centerPaint);				
			}
			
			centerPaint.setColor(ColorName.HINT);
			renderer.drawText(placeholder, left + innerPadding, top + height / 2, centerPaint);
			centerPaint.setFontSize(fSizeBefore);
		}

		// Convert the stored position back to an index counted from the start of the string.
		if (focused && cursorVisible) {
			int cursorDrawPos;
			if (LanguageManager.getInstance().getCurrentSpec().isLeftToRight()) {
				cursorDrawPos = this.cursorPos;
			} else {
				cursorDrawPos = text.length() - this.cursorPos;
			}

			if (cursorDrawPos == text.length()) {
				int x = textX + (text.length() > 0 ? centerPaint.getTextWidth(text) : 0);
				// The cursor is not drawn if it would land under the clear button or past the
				// right edge.
				if (x < left + width - (enabled ? clearButton.getPreferredWidth() : 0)) {
					renderer.fillRect(x, cursorY, x, cursorY + cursorHeight, cursorPaint);
				}
			} else {
				int x = textX + (text.length() > 0 ? centerPaint.getTextWidth(text.substring(0, cursorDrawPos)) : 0);
				if (x < left + width - (enabled ? clearButton.getPreferredWidth() : 0)) {
					renderer.fillRect(x, cursorY, x, cursorY + cursorHeight, cursorPaint);
				}
			}
		}

		// Painted only when there is text to clear, matching the test in onMouseClick.
		if (enabled && text.length() > 0) {
			clearButton.draw(renderer);
		}
	}

	@Override
	public void onRelease() {
		if (!enabled) {
			return;
		}
		// Stopping the blink and dropping focused hides the cursor, since paint draws it only
		// while focused.
		if (blinkTask != null) {
			blinkTask.cancel();
			blinkTask = null;
		}
		focused = false;
	}

	@Override
	public void typeChar(char ch) {
		if (!enabled || (maxLength > 0 && text.length() >= maxLength)) {
			return;
		}
		String str;
		// Inserts at cursorPos and advances the cursor. E.g. "ac" with cursorPos 1 and 'b' gives
		// "abc" with cursorPos 2.
		if (cursorPos == text.length()) {
			str = text + Character.toString(ch);
		} else if (cursorPos == 0) {
			str = Character.toString(ch) + text;
		} else {
			str = text.substring(0, cursorPos) + Character.toString(ch) + text.substring(cursorPos);
		}

		cursorPos++;
		updateText(str);
	}

	@Override
	public void onAttach() {
		if (!enabled) {
			return;
		}

		focused = true;
		cursorVisible = true;
		// The null check keeps repeated attaches from stacking blink timers.
		if (blinkTask == null) {
			// Toggles the cursor every 500 ms.
			blinkTask = AppHost.instance.scheduleRepeating(new CursorBlink(), 500, true);
		}
	}

	/**
	 * Set the listener that will be called when the text value of the field
	 * is changed.
	 * @param sink the listener to notify
	 */
	public void setTextSink(SelectionListener sink) {
		this.textSink = sink;
	}

	/*
	 * The default behavior is a simple no-op.
	 */
	@Override
	public void onDetach() {
	}

	/**
	 * Return the current cursor position using the current
	 * localization settings.
	 * <p>
	 * See {@link LanguageSpec#isLeftToRight()} for more information.
	 * 
	 * @return the current position
	 */
	public int getCursorPos() {
		return cursorPos;
	}

	/**
	 * Change the text currently in this {@link TextField}.
	 * 
	 * @param text the new text
	 */
	public void setText(String text) {
		if (text == null) {
			text = "";
		}
		this.text = text;
		// Moves the cursor to the end and does not notify textSink.
		cursorPos = text.length();
	}

	/**
	 * Chang the text currently in this {@link TextField} and possible fire the
	 * changes to {@link TextField#textSink} attached to this textfield.
	 * @param text the text to change into
	 */
	private void updateText(String text) {
		this.text = text;
		if (textSink != null) {
			// With a delay, each edit sends a provisional notice and restarts the timer, so only
			// the last text sent within the delay arrives as final. E.g. with a 300 ms delay and
			// three keys 100 ms apart, there are three provisional notices and one final one 300
			// ms after the last key.
			if (commitDelay == 0) {
				textSink.onSelected(text, false);
			} else {
				synchronized (this) {
					textSink.onSelected(text, true);
					if (pendingTask != null) {
						pendingTask.cancel();
					}
					this.pendingText = text;
					pendingTask = AppHost.instance.startTimer(new PendingTextApplier(), commitDelay, true);
				}
			}
		}
		
	}

	/**
	 * The text currently in this field.
	 * 
	 * @return the current text
	 */
	public String getText() {
		return text;
	}


	/**
	 * Check whether the text field is currently focused.
	 * 
	 * @return true if it currently is, false otherwise
	 */
	public final boolean isFocused() {
		return focused;
	}

	/**
	 * '|' blinking effect in {@link TextField}.
	 */

	private class CursorBlink implements AdTask {
		@Override
		public void execute() {
			// The blink stops itself once the field is hidden, and the next onAttach schedules it
			// again.
			if (!isVisible()) {
				if (blinkTask != null) {
					blinkTask.cancel();
					blinkTask = null;
				}
				return;
			}
			cursorVisible = !cursorVisible;
			ScreenHolder.instance.dispatchTouchTarget(TextField.this);
		}


	}
	
	/**
	 * Used only to carry the value until it was time to send it to the listener.
	 */
	class PendingTextApplier implements AdTask {
		@Override
		public void execute() {
			String value = null;
			
			synchronized (TextField.this) {
				// pendingText is cleared once taken, so a later run has nothing to send.
				if (pendingText != null) {
					value = pendingText;
					pendingTask = null;
					pendingText = null;
				}
			}
			
			if (value != null) {
				textSink.onSelected(value, false);
			}
		}
	};
}
