package app.view;

import app.screen.BaseScreen;
import app.screen.GameScreen;
import widgets.HelpPanel;

/**
 * A titled page of text with a back button, such as the privacy policy or the terms. A page
 * given by its address shows the address as text. There is one page screen; each use fills it
 * with showLink or showMessage, then display puts the text on the screen.
 */
public class TextPageScreen extends GameScreen {

	private static TextPageScreen instance;

	private HelpPanel panel = new HelpPanel(this);
	private String title;
	private String text;

	private TextPageScreen(BaseScreen parent) {
		super("TextPage", parent);
		panel.setWrapText(true);
		setContent(panel);
	}

	public static TextPageScreen getInstance(BaseScreen parent) {
		if (instance == null) {
			instance = new TextPageScreen(parent);
		}
		return instance;
	}

	public void showLink(String title, String url) {
		this.title = title;
		this.text = url;
	}

	/**
	 * A non-null link is shown below the message.
	 */
	public void showMessage(String title, String message, String link) {
		this.title = title;
		this.text = link == null ? message : message + "\n\n" + link;
	}

	public void display() {
		setTitle(title);
		panel.setText(text);
		panel.scrollToTop();
	}
}
