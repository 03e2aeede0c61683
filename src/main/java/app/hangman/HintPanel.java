/*
 * Shows five paid-hint buttons (extra life, remove letters, give a letter, word hint and video)
 * and turns a released touch on a visible button into the matching GameControls call.
 * refreshButtons sets each button's visibility from the bound WordState's lives and from the
 * controls, then lays out the visible buttons again. In layout modes 1 and 3 the buttons are
 * spaced evenly down a column, and in modes 0 and 2 across a row, so both sizing and positioning
 * depend on the controls' layout mode. setWordState must run before refreshButtons, because
 * refreshButtons reads the WordState.
 */
package app.hangman;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.hangman.model.WordState;
import app.settings.Settings;

public class HintPanel extends Component {

	private GameControls controls;
	/**
	 * The array order is fixed, and each index equals the kind given to that button and passed to
	 * getHintCost.
	 */
	private HintButton[] buttons = new HintButton[5];
	private Canvas2 textPaint;
	private Canvas2 strokePaint;
	private WordState wordState;

	public HintPanel(Component parent, GameControls context) {
		super(parent);
		controls = context;
		setBackground(null);
		textPaint = AppHost.instance.createPaint();
		textPaint.setHorizontalAlign(Placement.CENTER);
		textPaint.setVerticalAlign(Placement.CENTER);
		strokePaint = AppHost.instance.createPaint();
		strokePaint.setPaintStyle(PaintStyle.STROKE);
		strokePaint.setColor(ColorName.hintOutline);
		buttons[0] = new HintButton(this, "hangman/heart.png", 0, true);
		buttons[1] = new HintButton(this, "hangman/remove_letters.png", 1, false);
		buttons[2] = new HintButton(this, "hangman/give_a_letter.png", 2, false);
		// Game id 33 uses its own hint icon, and every other game uses the hangman one.
		String hint = Settings.getAppSettings().gameId == 33 ? "evtelor/hint.png" : "hangman/hint.png";
        buttons[3] = new HintButton(this, hint, 3, true);
		buttons[4] = new HintButton(this, "shop/video_ad.png", 4, true);
	}

	@Override
	public void onTouch(TouchEvent event) {
		for (HintButton button : buttons) {
			// Only release events count, and only the first visible button that contains the point
			// acts. Visibility is refreshed right afterwards because the purchase can change the
			// lives.
			if (button.isVisible() && event.isReleaseEvent() && button.contains(event)) {
				button.activate();
				refreshButtons();
				break;
			}
		}
	}

	@Override
	public void draw(Renderer renderer) {
		super.draw(renderer);
		for (HintButton button : buttons) {
			if (button.isVisible())
				button.draw(renderer);
		}
	}

	@Override
	public void setPosition(int reqX, int reqY) {
		super.setPosition(reqX, reqY);
		int count = countVisibleButtons();
		// Dividing by the visible count plus one leaves an equal gap at each end. For example, 4
		// visible buttons in a 500-pixel row give 100-pixel steps, with centres at 100, 200, 300
		// and 400.
		int columns = count + 1;
		int columnWidth = width / columns;
		int rowHeight = height / columns;
		int visibleIndex = 0;
		switch (controls.getLayoutMode()) {
		case 1:
		case 3:
			for (int k = 0; k < 5; k++) {
				if (buttons[k].isVisible()) {
					HintButton button = buttons[k];
					int layoutX = reqX + (int) (width * .5) - button.width / 2;
					// The pre-increment puts the first button's centre one step in from the edge
					// rather than on it.
					int layoutY = reqY + ++visibleIndex * rowHeight - button.height / 2;
					button.setPosition(layoutX, layoutY);
				}
			}
			break;
		case 0:
		case 2:
			for (int k = 0; k < 5; k++) {
				if (buttons[k].isVisible()) {
					HintButton button = buttons[k];
					int layoutX = reqX + ++visibleIndex * columnWidth - button.width / 2;
					int layoutY = reqY + (int) (height * .5) - button.height / 2;
					button.setPosition(layoutX, layoutY);
				}
			}
			break;
		}
	}

	@Override
	public void onSizeChanged(int reqWidth, int reqHeight) {
		super.onSizeChanged(reqWidth, reqHeight);
		computeColumns();
		switch (controls.getLayoutMode()) {
		case 1:
		case 3:
			for (HintButton button : buttons) {
				// In column modes the buttons are sized from the panel height, and in row modes
				// from its width: a twelfth for width and an eighth for height.
				button.setSize(reqHeight / 12, reqHeight / 8);
			}
			break;
		case 0:
		case 2:
			for (HintButton button : buttons) {
				button.setSize(reqWidth / 12, reqWidth / 8);
			}
			break;
		}
	}

	public void refreshButtons() {
		// The heart appears only after a life has been lost. The remove-letters button also needs
		// the keyboard to allow a hint.
		boolean visible = wordState.getLivesLeft() < wordState.getTotalLives();
		buttons[0].setVisible(visible);
		visible = wordState.getLivesLeft() <= wordState.getTotalLives() && controls.isKeyboardEnabled();
		buttons[1].setVisible(visible);
		visible = wordState.getLivesLeft() <= wordState.getTotalLives();
		buttons[2].setVisible(visible);
		visible = wordState.getLivesLeft() <= wordState.getTotalLives() && controls.hasWordHint() && !wordState.shouldShowAnswer();
		// In countdown type 1 the word hint waits until at least 4 lives are lost; with 6 total
		// lives, it appears at 2 or fewer. In every mode it also needs a stored comment and the
		// answer not yet being shown.
		boolean gameVisible = wordState.getCountdownType() != 1 || wordState.getLivesLeft() <= wordState.getTotalLives() - 4;
		buttons[3].setVisible(visible && gameVisible);
		visible = wordState.getLivesLeft() <= wordState.getTotalLives();
		buttons[4].setVisible(visible);
		// Lays the buttons out again, because the number of visible buttons changes the spacing.
		setPosition(left, top);
	}

	/**
	 * Converts the panel height to inches and maps it: below 1 gives 3, below 1.8 gives 4, and
	 * anything else gives 5. For example, 1.5 inches gives 4.
	 */
	public int computeColumns() {
		DeviceInfo info = AppHost.instance.getDisplay();
		double scale = info.sizeInches(height);
		if (scale < 1)
			return 3;
		if (scale < 1.8)
			return 4;
		else
			return 5;
	}

	public int countVisibleButtons() {
		int count = 0;
		for (HintButton button : buttons) {
			if (button.isVisible())
				count++;
		}
		return count;
	}

	public void setWordState(WordState wordState) {
		this.wordState = wordState;
		refreshButtons();
	}

	/**
	 * Shared by every button but loaded only by the kind-0 button, so it stays null until that
	 * button has been sized.
	 */
	private static Bitmap2 coinImage;

	private class HintButton extends Component {
		private String imagePath;
		private Bitmap2 icon;
		private boolean hasCounter;
		private int kind;

		public HintButton(Component parent, String imagePath, int kind, boolean hasCounter) {
			super(parent);
			this.imagePath = imagePath;
			this.kind = kind;
			this.hasCounter = hasCounter;
		}

		@Override
		public void draw(Renderer renderer) {
			super.draw(renderer);
			int radius = height / 8;
			renderer.applyStyle(strokePaint);
			// Counter icons are drawn from the top. The others, loaded at half height, are moved
			// down by a quarter of the width.
			renderer.drawImageAt(icon, left, hasCounter ? top : top + width / 4);
			renderer.drawImageAt(coinImage, left + (int) (width * 0.66), top + width + width / 12);
			int cost = controls.getHintCost(kind);
			// The sign is written out explicitly: a cost of -10 shows "-10", 40 shows "+40" and 0
			// shows "+0".
			String numberText = (cost < 0 ? "-" : "+") + Math.abs(cost);
			renderer.drawText(numberText, left + width / 3, top + (int) (width * 1.25), textPaint);
			renderer.drawOval(left - 2, top - 2, width + 4, height + 4, radius, radius);
		}

		@Override
		public void onSizeChanged(int reqWidth, int reqHeight) {
			super.onSizeChanged(reqWidth, reqHeight);
			int textHeight = reqWidth / 3;
			textPaint.setFontSize(textHeight);
			strokePaint.setLineWidth(1);
			// Counter icons load square at the button width, and the others at half that height.
			icon = AppHost.instance.loadImageFile(imagePath, reqWidth, hasCounter ? reqWidth : reqWidth / 2);
			if (kind == 0)
				coinImage = AppHost.instance.loadImageFile("shop/coin.png", textHeight, textHeight);
		}

		public void activate() {
			// The kind selects the controls call, in the same order as the buttons array.
			if (kind == 0) {
				controls.useLife();
			} else if (kind == 1) {
				controls.removeLetters();
			} else if (kind == 2) {
				controls.giveLetter();
			} else if (kind == 3) {
				controls.showHint();
			} else if (kind == 4) {
				controls.onRetry();
			}
		}
	}
}
