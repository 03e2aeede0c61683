package app.puzzle.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.book.ItemProgress;
import app.effect.Point2;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.TextLabel;
import app.screen.MainMenuScreen;
import app.settings.ActiveBonus;
import app.settings.Settings;

/**
 * A game's tutorial: numbered steps from welcomeStep up to getLastStep(), each with a text and the
 * pointer animations the game sets and queues for it in handleTap (a step that sets no text keeps
 * the one shown). A tap once a step's animations are over goes on to the next step (or, with
 * autoAdvance, the step goes on by itself); the last step is the end mark: reaching it closes the
 * tutorial.
 */
public abstract class TutorialBase extends ActiveBonus {
	/** The step shown. */
	protected int step;
	/** Numbers of the steps every tutorial has: welcome, done, rules and the last one. */
	protected int welcomeStep;
	protected int doneStep;
	protected int rulesStep;
	protected int finalStep;
	/** When the next animation queued for the step starts, on the clock (elapsed). */
	protected int animationTime;
	/** The step goes on by itself once its animations are over. */
	protected boolean autoAdvance;
	protected int viewWidth;
	protected int viewHeight;
	/** Where the pointer stops after the animations queued so far. */
	private Point2 lastPoint;
	private String stepText;
	private boolean active;
	/** No game was there when the tutorial began: the board it plays on was made for it, not the player's. */
	private boolean ownBoard;
	private Canvas2 boxPaint;
	private Canvas2 textPaint;

	public TutorialBase(String name, MainMenuScreen host) {
		super(name, host);
	}

	/** The game the tutorial plays on. */
	public abstract ItemProgress getModel();

	/** The text of a step. */
	public String getStepText(int step) {
		return "";
	}

	/** Picks what the tutorial shows from the game's board; the board is there when this runs. */
	public void initWords() {
	}

	/** A step starts. */
	public void onStepEnter(int step) {
	}

	/** The player leaves a step for the next. */
	public void onStepAdvance(int step) {
	}

	/**
	 * Runs the animations queued for the step (the games queue them first, while elapsed is 0).
	 */
	public void handleTap() {
		if (animations.size() == 0 && autoAdvance) {
			// A step of text alone that goes on by itself stays long enough to be read.
			animations.add(new TimedStep(0, 3 * DEFAULT_DURATION, null, null));
		}
		if (animations.size() > 0) {
			startTicking();
		} else {
			setActive(true);
		}
	}

	/** Whether taps on the tutorial go on to the next step. */
	public void setActive(boolean active) {
		this.active = active;
	}

	public int getLastStep() {
		return finalStep;
	}

	/** Distance from the top of the tutorial to the top of the step's text. */
	public int getStepHeight() {
		return viewHeight / 2;
	}

	public int getTopInset() {
		return top;
	}

	public boolean isLandscape() {
		return viewWidth > viewHeight;
	}

	/** The rules in short: the game's description. */
	public String getSummaryText() {
		return AppHost.instance.getString(3 + 2 * Settings.getAppIndex(Settings.getAppSettings().id));
	}

	public void setStepText(String text) {
		stepText = text;
	}

	/** Queues a pointer move from one point to another; an instant one jumps there. */
	public void pan(Point2 from, Point2 to, boolean instant) {
		TimedStep move = new MoveStep(animationTime, from, to, instant);
		animations.add(move);
		if (!instant) {
			animationTime += move.getDuration();
		}
		lastPoint = to;
	}

	/** Queues a pointer move to a point over duration ms; the listener is told when it is there. */
	public void animateTo(Point2 to, int duration, boolean instant, final Listener listener) {
		Point2 from = lastPoint != null ? lastPoint : to;
		TimedStep move = new MoveStep(animationTime, duration, from, to, instant) {
			@Override
			public void onFinish() {
				super.onFinish();
				if (listener != null) {
					listener.onComplete();
				}
			}
		};
		animations.add(move);
		animationTime += move.getDuration();
		lastPoint = to;
	}

	/** Queues a tap of the pointer on a point, picking out the label (when there is one) while it lasts. */
	public void pointTo(Point2 at, final TextLabel label) {
		TimedStep tap = new TapStep(animationTime, TAP_DURATION, at, false) {
			@Override
			public void onStart() {
				super.onStart();
				if (label != null) {
					label.setSelected(true);
				}
			}

			@Override
			public void onFinish() {
				if (label != null) {
					label.setSelected(false);
				}
			}
		};
		animations.add(tap);
		animationTime += TAP_DURATION;
		lastPoint = at;
	}

	@Override
	public void play(String action, int from) {
		super.play(action, from);
		step = from >= 0 ? from : welcomeStep;
		ownBoard = ((BaseGameView) host).getGame() == null;
		// On a first visit the board comes later: the game view calls onRefresh when it does.
		if (((BaseGameView) host).getGame() != null) {
			onRefresh();
		}
	}

	/** The game has a (new) board: the tutorial picks its targets and shows its step again. */
	@Override
	public void onRefresh() {
		viewWidth = width;
		viewHeight = height;
		initWords();
		startStep();
	}

	private void startStep() {
		animations.clear();
		elapsed = 0;
		animationTime = 0;
		lastPoint = null;
		autoAdvance = false;
		setActive(false);
		onStepEnter(step);
		handleTap();
	}

	private void advance() {
		onStepAdvance(step);
		step++;
		if (step >= getLastStep()) {
			onBack();
		} else {
			startStep();
		}
	}

	/** The tutorial's own board is dropped when it closes, so a game with the player's options starts in its place. */
	@Override
	public boolean keepsGame() {
		return !ownBoard;
	}

	/** Back to the game: the player's kept game comes back to the board as a loaded one does, or a game starts where none was kept. */
	@Override
	public void onBack() {
		super.onBack();
		if (((BaseGameView) host).getGame() == null) {
			((BaseGameView) host).startGame(false, false);
		} else {
			((BaseGameView) host).refreshAfterLoad();
		}
	}

	/** True once every queued animation has run. */
	private boolean animationsOver() {
		for (int i = 0; i < animations.size(); i++) {
			TimedStep s = (TimedStep) animations.get(i);
			if (elapsed < s.startTime + s.getDuration()) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void tick() {
		super.tick();
		if (animationsOver()) {
			if (autoAdvance) {
				advance();
			} else {
				setActive(true);
			}
		}
	}

	@Override
	public void onTouch(TouchEvent e) {
		if (e.isReleaseEvent() && active) {
			advance();
		}
	}

	/** A hidden tutorial stops its clock, and starts it again when shown. */
	public void onVisibilityChanged(boolean visible) {
		if (visible) {
			startTicking();
		} else {
			stopTicking();
		}
	}

	@Override
	public void draw(Renderer r) {
		super.draw(r);
		if (stepText == null || stepText.length() == 0) {
			return;
		}
		if (boxPaint == null) {
			boxPaint = AppHost.instance.createPaint();
			boxPaint.setColor(ColorName.FILL);
			boxPaint.setPaintStyle(PaintStyle.FILL);
			textPaint = AppHost.instance.createPaint();
			textPaint.setColor(ColorName.TEXT);
			textPaint.setHorizontalAlign(Placement.CENTER);
			textPaint.setFontSize(AppHost.instance.getDisplay().scale(16));
		}
		// One sentence a line, broken between words where it is wider than the tutorial.
		java.util.ArrayList<String> lines = new java.util.ArrayList<String>();
		for (String sentence : stepText.split("\\. ")) {
			String line = "";
			for (String word : sentence.split(" ")) {
				String longer = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && textPaint.getTextWidth(longer) > width * 9 / 10) {
					lines.add(line);
					longer = word;
				}
				line = longer;
			}
			lines.add(line);
		}
		int lineHeight = AppHost.instance.getDisplay().scale(22);
		// The step's place, raised where the box would run past the bottom of the tutorial.
		int y = Math.min(top + getStepHeight(), top + height - lineHeight * (lines.size() + 1));
		r.drawRect(left, y, width, lineHeight * (lines.size() + 1), boxPaint);
		for (int i = 0; i < lines.size(); i++) {
			r.drawText(lines.get(i), left + width / 2, y + lineHeight * (i + 1), textPaint);
		}
	}
}
