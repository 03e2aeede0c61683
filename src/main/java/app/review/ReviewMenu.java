package app.review;

import app.advert.StringIds;
import app.hangman.ui.ClickListener;
import app.hangman.ui.InteractiveWidget;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.LegalPages;
import app.ui.ButtonRow;

/**
 * The company's page: its privacy policy and its terms and conditions, each opened as a text
 * page. Back returns to the screen it was opened from.
 */
public class ReviewMenu extends GameScreen {

	public ReviewMenu(String name, BaseScreen parent) {
		super(name, parent);
	}

	public void buildContent() {
		setProgress(StringIds.weltevia);
		ButtonRow buttons = new ButtonRow(this, new int[] { StringIds.PRIVACY_POLICY, StringIds.TERMS_AND_CONDITIONS },
				new ClickListener[] { new LegalPageAction(false), new LegalPageAction(true) });
		buttons.setVertical(true);
		setContent(buttons);
	}

	private class LegalPageAction implements ClickListener {
		private final boolean terms;

		LegalPageAction(boolean terms) {
			this.terms = terms;
		}

		@Override
		public void onClick(InteractiveWidget widget) {
			LegalPages.show(ReviewMenu.this, terms);
		}
	}
}
