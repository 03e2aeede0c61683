package app.review;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.StringIds;
import app.hangman.ui.ClickListener;
import app.hangman.ui.InteractiveWidget;
import app.screen.GameScreen;
import app.screen.MainScreen;
import app.settings.PreferencesBase;
import app.settings.PrefsManager;
import app.ui.ButtonRow;
import widgets.HelpPanel;

/**
 * The "what's new" message of a new version, shown once before the home view. Continue marks
 * the message as seen, so it is not shown again for this version, and opens the home view.
 */
public class WhatsNewView extends GameScreen {

	private static boolean shown;

	private final MainScreen main;

	public WhatsNewView(MainScreen main, String message, String version) {
		super("WhatsNew", null);
		this.main = main;
		setTitle(AppHost.instance.getString(StringIds.APP_NAME) + " " + version);
		ButtonRow buttons = new ButtonRow(this, new int[] { StringIds.continueTerm }, new ClickListener[] { new ContinueAction() });
		buttons.setBackground(ColorName.BACKGROUND);
		setSideWidget(buttons, 60);
		HelpPanel panel = new HelpPanel(this);
		panel.setWrapText(true);
		panel.setText(message);
		setContent(panel);
	}

	public static boolean isShown() {
		return shown;
	}

	public static void setShown(boolean shown) {
		WhatsNewView.shown = shown;
	}

	private class ContinueAction implements ClickListener {
		@Override
		public void onClick(InteractiveWidget widget) {
			PrefsManager.getInstance().getDefaultPrefs().saveBoolean(PreferencesBase.getSettingsPrefix() + "newMessage.showAgain", false);
			main.setMainView(null);
		}
	}
}
