package app.mail;

import app.advert.Action;
import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.StringIds;
import app.hangman.ui.ClickListener;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;
import app.hangman.ui.TextLabel2;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;
import app.ui.LinearLayoutPanel;

import java.util.ArrayList;

/**
 * Shows the fields of a message (an answer and its links) and sends them by e-mail on Submit, as
 * UserManipulation sends the account details: no address, the app name and the first field's
 * name as subject, and a "name: value" line per field as body. build() ends one message; the
 * next putField starts another.
 */
public class EmailComposer extends GameScreen implements ClickListener {
	private final ArrayList<String> lines = new ArrayList<String>();
	private String subject, body;
	private final TextLabel2 text;
	private final TextLabel submitButton;

	public static EmailComposer create(BaseScreen parent) {
		return new EmailComposer(parent);
	}

	private EmailComposer(BaseScreen parent) {
		super("EmailComposer", parent);
		LinearLayoutPanel layout = new LinearLayoutPanel(this, true);
		layout.setBackground(ColorName.DEFAULT);
		text = new TextLabel2(this);
		text.setHyphenation(true);
		text.setShrinkToFit(true);
		submitButton = new TextLabel(this, StringIds.SUBMIT, this);
		layout.addChild(text, 100, 1);
		layout.addChild(submitButton, 50, 2);
		setContent(layout);
	}

	public void putField(String name, String value) {
		if (lines.isEmpty())
			subject = AppHost.instance.getString(StringIds.APP_NAME) + " " + name;
		lines.add(name + ": " + value);
	}

	/**
	 * Adds the field only when there is a value.
	 */
	public void putOptionalField(String name, String value) {
		if (value != null)
			putField(name, value);
	}

	public void build() {
		StringBuilder builder = new StringBuilder();
		for (String line : lines) {
			if (builder.length() > 0)
				builder.append('\n');
			builder.append(line);
		}
		body = builder.toString();
		lines.clear();
		text.setText(body);
	}

	@Override
	public void onClick(InteractiveWidget widget) {
		if (widget == submitButton && body != null) {
			// If the e-mail cannot be started, the user gets a toast instead.
			if (!AppHost.instance.performAction(ScreenHolder.instance.getActivity(), Action.E_MAIL, new String[] {"", subject, body})) {
				ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.SHARE_FAILED));
			}
		}
	}
}
