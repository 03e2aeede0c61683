/*
 * Lets a control's checked state be set and a change listener attached.
 */
package app.hangman.ui;

public interface CheckableControl {
	void setChecked(boolean value);

	void setCheckListener(CheckListener listener);
}
