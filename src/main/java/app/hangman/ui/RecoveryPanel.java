package app.hangman.ui;

import app.advert.AppHost;
import app.ui.LinearLayoutPanel;

/**
 * A title over a message, one above the other. Without full width both keep a margin on each
 * side.
 */
public class RecoveryPanel extends LinearLayoutPanel {

	private TextLabel2 title;
	private TextLabel2 message;

	public RecoveryPanel(Component parent) {
		super(parent, true);
		title = new TextLabel2(this);
		title.setBold();
		title.setBackgroundColor(null);
		message = new TextLabel2(this);
		message.setBackgroundColor(null);
		message.setText("");
		title.setShrinkToFit(true);
		message.setShrinkToFit(true);
		addChild(title, 1, 1);
		addChild(message, 3, 1);
		setFullWidth(true);
	}

	public void setTitleId(int titleId) {
		title.setTextResId(titleId);
	}

	public void setMessage(String text) {
		message.setText(text == null ? "" : text);
	}

	public void setFullWidth(boolean fullWidth) {
		int margin = fullWidth ? 0 : AppHost.instance.getDisplay().scale(16);
		title.setPadding(margin);
		message.setPadding(margin);
	}
}
