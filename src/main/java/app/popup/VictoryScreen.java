/*
 * Shows the result popup after a task or level is finished. setLevel reads the game session, sorts
 * the outcome into one of four result types, and picks the title, background, banner and
 * decoration images for that type. setLevel also starts a chest-reveal timer when the type is not
 * COMPLETE_RESULT. onSizeChanged derives every size from the popup's width and height and reloads
 * images at those sizes, setPosition places the bar, title, buttons and firework points, and draw
 * renders it all each frame while advancing the progress-bar animation. setLevel must run before
 * onSizeChanged, because the chest images and the cleared banner images depend on it, and
 * onSizeChanged must run before setPosition, which reads its sizes. Button releases are passed on
 * to the ResultListener.
 */
package app.popup;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.book.Book;
import app.book.CurrencyWallet;
import app.book.GameSession;
import app.book.ItemNode;
import app.book.PageItem;
import app.effect.FrameAnimation;
import app.effect.TextFit;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.hangman.ui.ImageView3;
import app.screen.ScreenHolder;
import app.settings.GameSettings;

/**
 * Окно, которое открывается после прохождения задания или уровня.
 */
public class VictoryScreen extends PromoBase {
	
	/**
	 * There are three firework spawn points. The X and Y ratio arrays must have the same length,
	 * because setPosition indexes both with the Y length.
	 */
	private static final int FIREWORK_FRAMES[] = { 1, 10, 17 };
	/**
	 * Fractions of the popup width, added to left: with a width of 600 the first spawn point is at
	 * left + 120.
	 */
	private static final double SPAWN_X_RATIOS[] = { 0.2, 0.5, 0.7 };
	private static final double SPAWN_Y_RATIOS[] = { 0.3, 0.5, 0.4 };
	
	/**
	 * The back button uses the smaller menuButtonSize and sits in the top-left corner, while the
	 * other three share the bottom row.
	 */
	private ImageView3 infoButton, videoButton, forwardButton, backButton;
	
	/**
	 * These are set in onSizeChanged: buttonSize is width / 4 and buttonGap is (width - 3 *
	 * buttonSize) / 4, so three buttons and four equal gaps fill the row; a width of 800 gives
	 * buttons of 200 and gaps of 50.
	 */
	private int margin, buttonSize, menuButtonSize, buttonGap, smallGap;
	/** Показывать ли сводку по уровням, включается кнопкой infoButton */
	private boolean showingResult;
	/**
	 * Counters shown in the summary lines, taken from the book's section tree in setLevel.
	 */
	private int stepIndex, stepCount;
	private int bonusStep, bonusStepCount;
	private GameSettings gameState;
	/**
	 * When false, draw shows the gift with its reward badge; when true, onSizeChanged adds the
	 * reward to the shown balance.
	 */
	private boolean completedLevel;
	/**
	 * prevLevelText is shown instead of levelText during the first half of the progress-bar
	 * animation.
	 */
	private String prevLevelText, levelText, bonusText, rewardText, titleText;
	private int pad, barWidth, barHeight, levelFontSize;
	private int reward;
	private Bitmap2 progressBar, levelBackgroundImage;
	private int rewardFontSize, bonusFontSize, rewardTextWidth, iconSize;
	private Bitmap2 giftImage;
	private int coinIconSize;
	private Canvas2 strokePaint, fillPaint, imageStrokePaint, textPaint;
	private int barX, barY, titleX, titleY, titleFontSize, bonusTextWidth;
	private Bitmap2 coinIcon;
	private int progressFullWidth, progressStartX;
	/**
	 * Fraction of the progress-bar animation, from 0 to 1; draw adds 0.05 per frame, so the fill
	 * takes 20 frames.
	 */
	private double progressAnim;
	private FrameAnimation fireworks;
	/**
	 * Default images for COMPLETE_RESULT; setLevel replaces these paths for each result type.
	 */
	private String bannerPath = "packgames/victory_banner_red.png";
	private String balloonsPath = "packgames/ballons.png";
	private boolean useBalloons = true;
	private Bitmap2 victoryBanner, balloonsImage;
	/**
	 * A third of the banner width, also used to place the title at its vertical middle.
	 */
	private int bannerHeight;
	/** Толщина рамки вокруг окна */
	private int gridCount;
	private Bitmap2 chestImage, coinSmall, coinLarge;
	/** Ход появления сундука с монетами, от 0 до 100 */
	private int loadProgress;
	/**
	 * pendingTimer is cancelled by any touch, and while it is set the title is drawn only on even
	 * blinkTicks; blinkTimer raises loadProgress.
	 */
	private CancelableTask pendingTimer, blinkTimer;
	private int blinkTicks;
	
	private int resultType;
	
	/**
	 * Chosen in setLevel; only LEVEL_RESULT draws the chest, and only COMPLETE_RESULT skips the
	 * fireworks and the chest timer.
	 */
	private static final int COMPLETE_RESULT = 1, STEP_RESULT = 2, CHAPTER_RESULT = 3, LEVEL_RESULT = 4;
	private GameSession levelData;
	private int levelNumber, levelTotal;
	private ResultListener resultListener;
	
	
	/**
	 * Sets the champagne background as a default, builds the paints and buttons, and prepares the
	 * fireworks; sizes come later from onSizeChanged.
	 */
	public VictoryScreen(Component parent, GameSettings settings, ResultListener listener) {
		super(parent);
		resultListener = listener;
		gameState = settings;
		setBackgroundImage("packgames/champagne.jpg");
		setBackgroundMode(1);
		// Frame outline paint; its line width is set to gridCount in onSizeChanged.
		strokePaint = AppHost.instance.createPaint();
		strokePaint.setColor(ColorName.OUTLINE);
		strokePaint.setPaintStyle(PaintStyle.STROKE);
		fillPaint = AppHost.instance.createPaint();
		fillPaint.setColor(ColorName.PRIMARY);
		fillPaint.setPaintStyle(PaintStyle.FILL);
		imageStrokePaint = AppHost.instance.createPaint();
		imageStrokePaint.setColor(ColorName.OUTLINE);
		imageStrokePaint.setPaintStyle(PaintStyle.STROKE);

		// This paint is shared by all text in draw, which resets size, color and alignment before
		// each use, so these settings are only starting values.
		textPaint = AppHost.instance.createPaint();
		textPaint.setColor(ColorName.PRIMARY);
		textPaint.setHorizontalAlign(Placement.CENTER);
		textPaint.setVerticalAlign(Placement.CENTER);
		textPaint.setPaintStyle(PaintStyle.FILL);
		textPaint.setFontStyle(FontStyle.BOLD);
		infoButton = new ImageView3(this, "base/info.png");
		videoButton = new ImageView3(this, "shop/video_button.png");
		forwardButton = new ImageView3(this, "base/forward.png");
		backButton = new ImageView3(this, "base/back.png");
		fireworks = new FrameAnimation("packgames/firework_", 11, 3, 100);
	}
	
	private int lineFontSize, textOffsetX;
	private String line1Text, line2Text, line3Text;
	

	/**
	 * Подбирает размер текстовых надписей на панели результатов.
	 */
	private void layoutTexts() {
		// Each later line is fitted with the previous line's result as its limit, so the third
		// line's fitted size, used for all three lines, never goes past those limits.
		int maxWidth = (int) (width * 0.9);
		int maxHeight = height / 10;
		int lineFontSize1 = TextFit.fitFontSize(line1Text, maxWidth, maxHeight, textPaint);
		int lineFontSize2 = TextFit.fitFontSize(line2Text, maxWidth, lineFontSize1, textPaint);
		lineFontSize = TextFit.fitFontSize(line3Text, maxWidth, lineFontSize2, textPaint);
		int width1 = textPaint.getTextWidth(line1Text);
		int width2 = textPaint.getTextWidth(line2Text);
		int width3 = textPaint.getTextWidth(line3Text);
		// Centres the widest line and starts the others at the same x, so the block is
		// left-aligned but centred as a whole; width 800 and a widest line of 500 give an offset
		// of 150.
		textOffsetX = (width - Math.max(Math.max(width1, width2), width3)) / 2;
	}
	
	
	/**
	 * Задаёт содержимое текстовых надписей на панели результатов.
	 */
	private void buildLevelTexts() {
		String levelLabel = AppHost.instance.getString(StringIds.LEVEL_LABEL);
		String stepLabel = AppHost.instance.getString(StringIds.STEP_LABEL);
		String bonusLabel = AppHost.instance.getString(StringIds.BONUS_LABEL);
		Book book = (Book) levelData.getCard();
		line1Text = stepLabel + ": " + stepIndex + " / " + stepCount;
		line2Text = bonusLabel + ": " + bonusStep + " / " + bonusStepCount;
		// The level line counts bookmarks in the book up to the session's level value, out of the
		// book's size.
		line3Text = levelLabel + ": " + book.countBookmarks(levelData.getLevelValue()) + " / "
				+ book.getSize();
		// The texts must be set before layoutTexts measures them.
		layoutTexts();
	}
	
	
	@Override
	public void onTouch(TouchEvent e) {						
		// A redraw is requested on every touch, before any button is checked.
		ScreenHolder.instance.finishFrame();
		// Останавливаем ожидающий таймер
		if (pendingTimer != null) {
			pendingTimer.cancel();
			pendingTimer = null;
		}
		// The info button reacts to any touch event, not only a release, and being checked first,
		// it takes priority over the other buttons.
		if (infoButton.isVisible() && infoButton.contains(e)) {
			showingResult = true;
			buildLevelTexts();
			ScreenHolder.instance.finishFrame();
		}
		else if (e.isReleaseEvent() && videoButton.contains(e))
			resultListener.onRetry();
		else if (e.isReleaseEvent() && forwardButton.contains(e)) {
			// The popup is dismissed and the fireworks stopped before the listener runs, so the
			// listener sees the popup already closed.
			ScreenHolder.instance.dismissPopup(this);
			fireworks.stop();
			resultListener.onContinue();
		}
		else if (e.isReleaseEvent() && backButton.contains(e)) {
			ScreenHolder.instance.dismissPopup(this);
			fireworks.stop();
			resultListener.onExit();
		}
		
		// These two calls run after every touch, including touches that hit no button.
		AppHost.instance.getConfig().reloadBannerIfAllowed();
		AppHost.instance.getConfig().saveAdState();
	}
	
	
	@Override
	public void draw(Renderer renderer) {
		// Drawing order gives the layering: background, frame, chest, banner, decorations, title,
		// bar, gift, texts, buttons, summary, and fireworks last, on top.
		super.draw(renderer);
		
		// The frame extends outside the bounds by half its thickness; gridCount / 2 * 2 rounds an
		// odd thickness down, so 5 gives an offset of 2 and an extra size of 4.
		renderer.drawGradientBox(left - gridCount / 2, top - gridCount / 2, width + gridCount / 2 * 2,
				height + gridCount / 2 * 2, gridCount * 3, gridCount * 3, strokePaint);
		if (resultType == LEVEL_RESULT) {
			int coinWidth = coinSmall.getWidth();
			int bankLeft = left + (width - chestImage.getWidth()) / 2;
			int bankTop = top + (height - chestImage.getHeight()) / 2;
			// The upper row is small coin, chest, large coin with four equal gaps; coinX2 adds two
			// gaps, one on each side of the chest. With width 800 and images at the requested 400
			// and 200, the gap is 0; the lower row's gap is (800 - 400) / 3 = 133.
			int coinSpaceX1 = (width - chestImage.getWidth() - coinWidth * 2) / (2 + 2);
			int coinSpaceX2 = (width - coinWidth * 2) / (2 + 1);
			int coinX1 = left + coinSpaceX1;
			int coinY1 = bankTop + height / 15;
			int coinX2 = coinX1 + coinWidth + coinSpaceX1 * 2 + chestImage.getWidth();
			int coinX3 = left + coinSpaceX2;
			int coinY2 = bankTop + chestImage.getHeight() + height / 30;
			int coinX4 = coinX3 + coinWidth + coinSpaceX2;
			// The clip reveals the chest and coins from the bottom of the lower coin row upward:
			// with a 400-pixel span and loadProgress 50, it covers the lowest 200 pixels; end
			// closes the clip.
			if (loadProgress < 100) {
				int clipX = left;
				int clipY = coinY2 + coinSmall.getHeight() - (int) ((double) loadProgress / 100 * (coinY2
					+ coinSmall.getHeight() - bankTop));
				int clipWidth = width;
				int clipHeight = (int) ((coinY2 + coinSmall.getHeight() - bankTop) * ((double) loadProgress / 100));
				renderer.clipRect(clipX, clipY, clipWidth, clipHeight);
			}
			renderer.drawImageAt(chestImage, bankLeft, bankTop);
			renderer.drawImageAt(coinSmall, coinX1, coinY1);
			renderer.drawImageAt(coinLarge, coinX2, coinY1);
			renderer.drawImageAt(coinSmall, coinX3, coinY2);
			renderer.drawImageAt(coinLarge, coinX4, coinY2);
			if (loadProgress < 100)
				renderer.end();
		}
		renderer.drawImageAt(victoryBanner, left + margin, top + margin);
		if (useBalloons) {
			// With balloons, one image sits at the banner's left edge and the other is aligned to
			// its right edge.
			renderer.drawImageAt(balloonsImage, left + margin, top + margin);
			renderer.drawImageAt(balloonsImage, left + margin + victoryBanner.getWidth() - balloonsImage.getWidth(), top + margin);
		}
		else {
			int bannerOffset = victoryBanner.getHeight() * 0;
			// Without balloons, which setLevel chooses only for CHAPTER_RESULT, the two images sit
			// side by side from the banner's left edge.
			renderer.drawImageAt(balloonsImage, left + margin, top + margin + bannerOffset);
			renderer.drawImageAt(balloonsImage, left + margin + balloonsImage.getWidth(), top + margin + bannerOffset);
		}
		// The title is hidden on odd blinkTicks while pendingTimer is set, which makes it blink.
		if (titleText != null && (pendingTimer == null || blinkTicks % 2 == 0)) {
			textPaint.setFontSize(titleFontSize);
			textPaint.setColor(ColorName.PRIMARY);
			textPaint.setHorizontalAlign(Placement.CENTER);
			renderer.drawText(titleText, titleX, titleY, textPaint);
		}

		fillPaint.setColor(ColorName.PRIMARY);
		// Two nested rectangles make a two-layer frame around the bar: the outer one 2 * pad wide
		// and the inner one pad wide.
		renderer.drawRect(barX - pad * 2, barY - pad * 2, barWidth + pad * 4, barHeight + pad * 4, fillPaint);
		fillPaint.setColor(ColorName.PANEL);
		renderer.drawRect(barX - pad, barY - pad, barWidth + pad * 2, barHeight + pad * 2, fillPaint);
		String levelString = levelText;
		if (progressAnim < 1) {
			int clipHeight = barHeight;
			// The fill grows from progressStartX to progressFullWidth: level 3 of 5 on a 500-wide
			// bar goes from 200 to 300, reaching 250 at progressAnim 0.5.
			int clipWidth = (int) ((progressFullWidth - progressStartX) * progressAnim) + progressStartX;
			renderer.clipRect(barX, barY, clipWidth, clipHeight);
			renderer.drawImageAt(progressBar, barX, barY);
			renderer.end();
			progressAnim += 0.05;
			// and the next frame is asked for until the bar is full
			ScreenHolder.instance.finishFrame();
			if (progressAnim < 0.5)
				levelString = prevLevelText;
		}
		else
			renderer.drawImageAt(progressBar, barX, barY);
		// The gift and reward badge appear only when the level is not completed.
		if (!completedLevel) {
			// Centres the gift vertically on the bar's outer frame, which is barHeight + 4 * pad
			// tall.
			int giftDeltaY = (giftImage.getHeight() - barHeight - pad * 4) / 2;
			int giftX = barX + barWidth + pad * 4;
			int giftY = barY - giftDeltaY - pad * 2;
			renderer.drawImageAt(giftImage, giftX, giftY);
			// The badge is 1.4 times the reward text's size, centred under the gift and straddling
			// its bottom edge.
			int rewardBoxWidth = (int) ((double) rewardTextWidth * 1.4);
			int rewardBoxHeight = (int) ((double) rewardFontSize * 1.4);
			int radius = rewardBoxHeight / 4;
			int boxGiftX = giftX + (iconSize - rewardBoxWidth) / 2;
			int boxGiftY = giftY + iconSize - rewardBoxHeight / 2;
			fillPaint.setColor(ColorName.BADGE);
			imageStrokePaint.setLineWidth(radius);
			imageStrokePaint.setColor(ColorName.ACCENT);
			// The outline is drawn first and the fill over it.
			renderer.drawGradientBox(boxGiftX, boxGiftY, rewardBoxWidth, rewardBoxHeight,
					radius, radius, imageStrokePaint);
			renderer.drawGradientBox(boxGiftX, boxGiftY, rewardBoxWidth, rewardBoxHeight,
					radius, radius, fillPaint);
			textPaint.setFontSize(rewardFontSize);
			fillPaint.setColor(ColorName.PRIMARY);
			renderer.drawText(rewardText, boxGiftX + rewardBoxWidth / 2, boxGiftY + rewardBoxHeight / 2, textPaint);
		}
		textPaint.setColor(ColorName.ACCENT);
		textPaint.setHorizontalAlign(Placement.CENTER);
		textPaint.setFontSize(levelFontSize);
		renderer.drawText(levelString, barX + barWidth / 2, barY + barHeight / 2, textPaint);

		// The coin sits centred below the bar's outer frame plus a tenth of the bar height, with
		// the bonus text centred in it.
		int coinGlassX = barX + (barWidth - coinIconSize) / 2;
		int coinGlassY = barY + barHeight + pad * 4 + barHeight / 10;
		textPaint.setColor(ColorName.PRIMARY);
		textPaint.setFontSize(bonusFontSize);
		renderer.drawImageAt(coinIcon, coinGlassX, coinGlassY);
		renderer.drawText(bonusText, coinGlassX + coinIconSize / 2,
			coinGlassY + coinIconSize / 2, textPaint);
		if (infoButton.isVisible())
			infoButton.draw(renderer);
		videoButton.draw(renderer);
		forwardButton.draw(renderer);
		backButton.draw(renderer);

		// Summary lines start at mid-height and are spaced by the font size plus a fifth of it.
		if (showingResult) {
			int deltaY = lineFontSize / 5;
			textPaint.setFontSize(lineFontSize);
			textPaint.setHorizontalAlign(Placement.LEFT);
			textPaint.setColor(ColorName.PRIMARY);
			textPaint.setOutlineColor(ColorName.OUTLINE);
			renderer.drawOutlinedText(line1Text, left + textOffsetX, top + height / 2, textPaint);
			renderer.drawOutlinedText(line2Text, left + textOffsetX, top + height / 2 + lineFontSize + deltaY, textPaint);
			renderer.drawOutlinedText(line3Text, left + textOffsetX, top + height / 2 + lineFontSize * 2 + deltaY * 2, textPaint);
		}
		if (gameState.isAnimationsEnabled()) {
			if (fireworks.isRunning())
				fireworks.draw(renderer);
		}
	}
	
	
	@Override
	public void setPosition(int left, int top) {
		// The left and top parameters are used directly, and the sizes read here come from
		// onSizeChanged.
		super.setPosition(left, top);
		barX = left + (int) (width * 0.2);
		barY = top + (int) (height * 0.25);
		titleX = left + width / 2;
		titleY = top + (int) (bannerHeight * 0.5);
		
		// Нижний ряд кнопок с равными промежутками.
		int buttonX = left + buttonGap;
		int buttonY = top + height - buttonSize - smallGap;
		// buttonX advances even when the info button is hidden, so video and forward keep the
		// second and third slots.
		if (infoButton.isVisible())
			infoButton.setPosition(buttonX, buttonY);
		buttonX += buttonSize + buttonGap;
		videoButton.setPosition(buttonX, buttonY);
		buttonX += buttonSize + buttonGap;
		forwardButton.setPosition(buttonX, buttonY);
		backButton.setPosition(left + buttonGap, top + buttonGap);
		
		int [] fireworksX = new int[SPAWN_X_RATIOS.length];
		int [] fireworksY = new int[SPAWN_Y_RATIOS.length];
		for (int i = 0; i < fireworksY.length; i++) {
			fireworksX[i] = left + (int) (width * SPAWN_X_RATIOS[i]);
			fireworksY[i] = top + (int) (height * SPAWN_Y_RATIOS[i]);
		}
		// Each firework is sized to half the smaller side: 800 by 600 gives 300.
		if (gameState.isAnimationsEnabled()) {
			int size = Math.min(width / 2, height / 2);
			fireworks.loadFrames(FIREWORK_FRAMES, fireworksX, fireworksY, size, size);
		}
	}
	
	
	@Override
	public void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		// Chest and coins are loaded at a half and a quarter of the width.
		if (resultType == LEVEL_RESULT) {
			// Chest and coins are loaded only for LEVEL_RESULT, which is the only type draw
			// draws them for. setLevel must run before this.
			chestImage = AppHost.instance.loadImageFile("packgames/chest.png", width / 2, width / 2);
			coinSmall = AppHost.instance.loadImageFile("shop/coins_level_3.png", width / 4, width / 4);
			coinLarge = AppHost.instance.loadImageFile("shop/coins_level_4.png", width / 4, width / 4);
		}
		DeviceInfo info = AppHost.instance.getDisplay();
		// Frame thickness is 4 scaled units on tablets and 2 elsewhere.
		gridCount = info.scale(AppHost.instance.getDisplay().isTablet() ? 4 : 2);
		strokePaint.setLineWidth(gridCount);
		// With 800 by 600 this is min(40, 60) = 40, shrunk further if the title is wider than 54%
		// of the width.
		titleFontSize = (int) Math.min(width / 20, height * 0.1);
		textPaint.setFontSize(titleFontSize);
		if (titleText != null) {
			int maxTitleWidth = (int) (width * 0.54);
			if (textPaint.getTextWidth(titleText) > maxTitleWidth) {
				titleFontSize = TextFit.fitFontSize(titleText, maxTitleWidth, titleFontSize, textPaint);
				textPaint.setFontSize(titleFontSize);
			}
		}
		final int bannerWidth = (int) (0.9 * width);
		bannerHeight = bannerWidth * 17 / 51;
		// The banner is reloaded only when missing or when its width changed; setLevel clears it
		// to force a reload.
		if (victoryBanner == null || victoryBanner.getWidth() != bannerWidth) {
			victoryBanner = AppHost.instance.loadImageFile(bannerPath, bannerWidth, bannerHeight);

			int balloonsHeight, balloonsWidth;
			// A 720-wide banner (height 240) gives balloons of 135 by 180; without balloons it
			// gives 288 by 115.
			if (useBalloons) {
				balloonsHeight = (int) (bannerHeight * 0.75);
				balloonsWidth = (int) (balloonsHeight * 0.75);
			}
			else {
				balloonsWidth = (int) (bannerWidth * 0.4);
				balloonsHeight = (int) (balloonsWidth / 2.5);
			}
			balloonsImage = AppHost.instance.loadImageFile(balloonsPath, balloonsWidth, balloonsHeight);
		}

		pad = info.scale(2);
		// Width 800 gives a 400 by 66 bar, a level font of 49, an icon of 132 and a reward font of
		// 44.
		barWidth = (int) (0.5 * width);
		barHeight = barWidth / 6;
		levelFontSize = (int) (barHeight * 0.75);
		iconSize = barHeight * 2;
		rewardFontSize = iconSize / 3;
		rewardText = "+" + String.valueOf(reward);
		textPaint.setFontSize(rewardFontSize);
		rewardTextWidth = textPaint.getTextWidth(rewardText);
		// Without a session or wallet the bonus shows the reward; otherwise it shows the balance,
		// plus the reward when the level is completed.
		int standardBonus = reward;
		if (levelData != null && CurrencyWallet.getInstance() != null) {
			standardBonus = CurrencyWallet.getInstance().getBalance();
			if (completedLevel)
				standardBonus += reward;
		}
		bonusText = "+" + String.valueOf(standardBonus);
		bonusFontSize = (int) (iconSize * 0.5);
		textPaint.setFontSize(bonusFontSize);
		bonusTextWidth = textPaint.getTextWidth(bonusText);
		// The coin is at least iconSize and grows to 1.5 times the text width so the text fits
		// inside.
		coinIconSize = Math.max(iconSize, (int) ((double) (bonusTextWidth) * 1.5));
		coinIcon = AppHost.instance.loadImageFile("shop/coin.png", coinIconSize, coinIconSize);

		// The bar segment is the levelNumber-th of levelTotal parts; the guard avoids dividing by
		// zero. The gift is reloaded only together with the bar.
		if (levelTotal > 0) {
            progressStartX = (levelNumber - 1) * barWidth / levelTotal;
            progressFullWidth = (levelNumber * barWidth / levelTotal);
            if (progressBar == null || progressBar.getWidth() != progressFullWidth) {
                progressBar = AppHost.instance.loadImageFile("packgames/progress_bar.png",
						progressFullWidth, barHeight);
				giftImage = AppHost.instance.loadImageFile("game/gift.png", iconSize, iconSize);
            }
        }

		// Centres the banner horizontally.
		margin = (width - bannerWidth) / 2;
		buttonSize = width / 4;
		menuButtonSize = width / 6;
		buttonGap = (width - buttonSize * 3) / 4;
		smallGap = buttonSize / 5;

		// The info button is shown only for PageItem sessions.
		if (levelData instanceof PageItem) {
			infoButton.setVisible(true);
			infoButton.setSize(buttonSize, buttonSize);
		}
		else
			infoButton.setVisible(false);
		videoButton.setSize(buttonSize, buttonSize);
		forwardButton.setSize(buttonSize, buttonSize);
		backButton.setSize(menuButtonSize, menuButtonSize);
		// Refits the summary lines to the new size when they are showing.
		if (showingResult)
			layoutTexts();
	}
	
	
	/**
	 * Устанавливает данные о выполненном задании или уровне.
	 * @param levelData ссылка на объект игровой сессии
	 * @param gemsReward награда за выполнение; если она не больше нуля, берётся из игровой сессии
	 */
	public void setLevel(GameSession levelData, int gemsReward) {
		reward = gemsReward <= 0 ? levelData.getBonus() : gemsReward;
		this.levelData = levelData;
		// The correct count and total drive both the bar segment and the level texts.
		levelNumber = levelData.getCorrectCount();
		levelTotal = levelData.getTotalCount();		
		
		// Practice mode jumps straight to LEVEL_RESULT and leaves stepCount and the bonus counters
		// as they were.
		if (levelData.getChallengeItem().isPracticeMode()) {
			stepIndex = 0;
			resultType = LEVEL_RESULT;
			completedLevel = true;
		}
		else {
			// Walks up from the current section: its parent is the bonus group and its grandparent
			// the chapter.
			Book book = (Book) levelData.getCard();
			ItemNode stepItem = book.getSection(levelData.getLevelValue());
			ItemNode bonusItem = stepItem.getParentNode();
			ItemNode chapter = bonusItem.getParentNode();
			stepIndex = stepItem.getCount();
			stepCount = bonusItem.getChildren().size();
			bonusStep = bonusItem.getCount();
			bonusStepCount = chapter.getChildren().size();
			completedLevel = false;
			resultType = COMPLETE_RESULT;
			// When every answer is correct, the type is STEP_RESULT if the section is unfinished,
			// LEVEL_RESULT if it is the last section, and CHAPTER_RESULT otherwise.
			if (levelNumber == levelTotal) {
				stepIndex += 1;
				completedLevel = true;
				boolean stepCompleted = book.isSectionComplete(bonusItem, stepItem, levelData.getLevelValue());
				if (stepCompleted) {
					boolean chapterCompleted = book.isLastSection(bonusItem, levelData.getLevelValue());
					if (chapterCompleted)
						resultType = LEVEL_RESULT;
					else
						resultType = CHAPTER_RESULT; 
				}
				else
					resultType = STEP_RESULT;
				
				// Reaching the last step also advances the bonus counter: with stepCount 5,
				// stepIndex 4 becomes 5 and bonusStep rises by one.
				if (stepIndex == stepCount)
					bonusStep += 1;
			}
		}

		// Level 3 of 5 gives "2/5" and "3/5".
		prevLevelText = (levelNumber - 1) + "/" + levelTotal;
		levelText = levelNumber + "/" + levelTotal;
		
		String levelLabel = AppHost.instance.getString(StringIds.LEVEL_LABEL);
		String stepLabel = AppHost.instance.getString(StringIds.STEP_LABEL);
		String bonusLabel = AppHost.instance.getString(StringIds.BONUS_LABEL);
		String simpleLabel = AppHost.instance.getString(StringIds.FINAL_LABEL);
		// FINAL_LABEL stays for LEVEL_RESULT, the one type the switch leaves out.
		String part = simpleLabel;
		switch (resultType) {
		case COMPLETE_RESULT: part = levelLabel; break;
		case STEP_RESULT: part = stepLabel; break;
		case CHAPTER_RESULT: part = bonusLabel; break;
		}
		titleText = part + " " + AppHost.instance.getString(StringIds.TITLE_SUFFIX);
		// Each new result starts with the summary hidden.
		showingResult = false;
		// Each type sets its own background and images; LEVEL_RESULT uses a plain colour instead
		// of a picture.
		if (resultType == COMPLETE_RESULT) {
			setBackgroundImage("packgames/champagne.jpg");
			bannerPath = "packgames/victory_banner_red.png";
			balloonsPath = "packgames/ballons.png";
			useBalloons = true;
			// Clearing the images makes onSizeChanged reload them from the new paths.
			victoryBanner = balloonsImage = null;
		}
		else if (resultType == STEP_RESULT) {
			setBackgroundImage("packgames/victory_trophy.jpg");
			bannerPath = "packgames/victory_banner_blue.png";
			balloonsPath = "packgames/gold_stars.png";
			useBalloons = true;
			victoryBanner = balloonsImage = null;
		}
		else if (resultType == CHAPTER_RESULT) {
			setBackgroundImage("packgames/winning_tape.jpg");
			bannerPath = "packgames/victory_banner_green.png";
			balloonsPath = "packgames/shooting_stars.png";
			useBalloons = false;
			victoryBanner = balloonsImage = null;
		}
		else {
			setBackgroundColor(ColorName.PRIMARY);
			setBackgroundImage(null);
			bannerPath = "packgames/victory_banner_blue.png";
			balloonsPath = "packgames/gold_stars.png";
			useBalloons = true;
			victoryBanner = balloonsImage = null;
		}

		// Every 50 ms the timer adds 1 to loadProgress, so the chest takes about 100 ticks to
		// appear; any earlier timer is cancelled first so two never run at once, and without
		// animations the chest is shown fully.
		if (resultType != COMPLETE_RESULT) {
			if (gameState.isAnimationsEnabled()) {
				if (blinkTimer != null)
					blinkTimer.cancel();
				loadProgress = 0;
				blinkTimer = AppHost.instance.scheduleRepeating(new AdTask() {
					@Override
					public void execute() {
						++loadProgress;
						// The timer cancels itself and clears the field once the reveal reaches
						// 100.
						if (loadProgress >= 100 && blinkTimer != null) {
							blinkTimer.cancel();
							blinkTimer = null;
						}
						ScreenHolder.instance.finishFrame();
					}
				}, 50, true);
			}
			else
				loadProgress = 100;
		}
	}
	
	
	/**
	 * Starts the fireworks except for COMPLETE_RESULT and restarts the bar animation; with
	 * animations off, the bar is drawn full at once.
	 */
	public void startAnimation() {
		if (gameState.isAnimationsEnabled()) {
			if (resultType != COMPLETE_RESULT)
				fireworks.start();
			progressAnim = 0;
		}
		else
			progressAnim = 1;
	}
	
	
	/**
	 * Ссылка, через которую в параметры окна входят заданные дополнительно функции,
	 * которые обработают нажатие на соответствующие кнопки.
	 */
	public interface ResultListener {
		/**
		 * Forward calls onContinue, the video button onRetry, and back onExit.
		 */
		void onContinue();
		void onRetry();
		void onExit();
	}
	
}
