package app.settings;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.effect.Point2;
import app.graphics.Canvas2;
import app.graphics.Renderer;
import app.hangman.ui.Component;
import app.screen.MainMenuScreen;
import app.screen.ScreenHolder;

import java.util.ArrayList;

/**
 * An overlay played over a menu screen, such as a game's tutorial: a timeline of steps (pointer
 * moves and taps) that run while the clock, elapsed, advances. MainMenuScreen sizes and places
 * it, starts it with play and passes the back key to onBack, which closes it.
 */
public class ActiveBonus extends Component {
	/**
	 * Milliseconds of a pointer move.
	 */
	public static final int DEFAULT_DURATION = 1000;
	/**
	 * Milliseconds of a tap.
	 */
	public static final int TAP_DURATION = 500;
	private static final int FRAME_TIME = 40;

	protected final String name;
	protected final MainMenuScreen host;
	/**
	 * The steps of the timeline, each a TimedStep.
	 */
	protected ArrayList animations = new ArrayList();
	/**
	 * Milliseconds since the timeline started.
	 */
	protected int elapsed;
	/**
	 * Where the pointer is drawn, or null for no pointer.
	 */
	protected Point2 pointer;
	private boolean running;
	private CancelableTask ticker;
	private Canvas2 pointerPaint;

	public ActiveBonus(String name, MainMenuScreen host) {
		super(host);
		this.name = name;
		this.host = host;
		// Drawn over the game, which stays in sight.
		setBackground(null);
	}

	/**
	 * Starts the timeline from its beginning.
	 *
	 * @param action what to play; "start" plays from the beginning
	 * @param step the step to play from, -1 for the first
	 */
	public void play(String action, int step) {
		running = true;
		elapsed = 0;
		for (int i = 0; i < animations.size(); i++) {
			TimedStep s = (TimedStep) animations.get(i);
			s.started = false;
			s.finished = false;
		}
		startTicking();
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * A tutorial plays on a demo game of its own, so the player's game is kept and comes back when
	 * the overlay closes.
	 */
	public boolean keepsGame() {
		return true;
	}

	/**
	 * The game under the overlay has a new board (a grid game's board arrives after the overlay
	 * has started); the tutorials take their targets from it.
	 */
	public void onRefresh() {
	}

	/**
	 * The back key closes the overlay and returns to the screen it was started from.
	 */
	public void onBack() {
		stopTicking();
		running = false;
		host.exitGame(false);
	}

	protected void startTicking() {
		if (ticker == null) {
			ticker = AppHost.instance.scheduleRepeating(new AdTask() {
				@Override
				public void execute() {
					tick();
				}
			}, FRAME_TIME, true);
		}
	}

	protected void stopTicking() {
		if (ticker != null) {
			ticker.cancel();
			ticker = null;
		}
	}

	/**
	 * Advances the clock one frame, starts and finishes the steps whose time has come, and stops
	 * the clock once every step is finished.
	 */
	protected void tick() {
		elapsed += FRAME_TIME;
		boolean pending = false;
		for (int i = 0; i < animations.size(); i++) {
			TimedStep step = (TimedStep) animations.get(i);
			if (!step.started && elapsed >= step.startTime) {
				step.started = true;
				step.onStart();
			}
			if (step.started && !step.finished && elapsed >= step.startTime + step.duration) {
				step.finished = true;
				step.onFinish();
			}
			if (!step.finished)
				pending = true;
		}
		if (!pending)
			stopTicking();
		ScreenHolder.instance.redrawFrame();
	}

	@Override
	public void draw(Renderer r) {
		super.draw(r);
		for (int i = 0; i < animations.size(); i++) {
			TimedStep step = (TimedStep) animations.get(i);
			if (step.started && !step.finished)
				step.draw(r);
		}
		if (pointer != null) {
			if (pointerPaint == null) {
				pointerPaint = AppHost.instance.createPaint();
				pointerPaint.setColor(AppHost.instance.createRect(160, 0, 0, 0));
			}
			int size = Math.max(8, Math.min(width, height) / 24);
			r.drawRect(pointer.getX() - size / 2, pointer.getY() - size / 2, size, size, pointerPaint);
		}
	}

	/**
	 * Told when an animation started by the overlay has ended.
	 */
	public interface Listener {
		void onComplete();
	}

	/**
	 * A step of the timeline from startTime for duration milliseconds, going from one point to
	 * another; rate turns elapsed time into the fraction of the way done.
	 */
	public class TimedStep {
		public int startTime;
		public int duration;
		public Point2 from;
		public Point2 to;
		public double rate;
		boolean started;
		boolean finished;

		public TimedStep(int startTime, int duration, Point2 from, Point2 to) {
			this.startTime = startTime;
			this.duration = duration;
			this.from = from;
			this.to = to;
			rate = duration > 0 ? 1.0 / duration : 1.0;
		}

		public int getDuration() {
			return duration;
		}

		public void onStart() {
		}

		public void onFinish() {
		}

		public void draw(Renderer r) {
		}
	}

	/**
	 * Moves the pointer from one point to another; an instant move puts it at the end at once.
	 */
	public class MoveStep extends TimedStep {
		boolean instant;

		public MoveStep(int startTime, Point2 from, Point2 to, boolean instant) {
			this(startTime, DEFAULT_DURATION, from, to, instant);
		}

		public MoveStep(int startTime, int duration, Point2 from, Point2 to, boolean instant) {
			super(startTime, duration, from, to);
			this.instant = instant;
		}

		@Override
		public void onStart() {
			pointer = instant ? to : from;
		}

		@Override
		public void onFinish() {
			pointer = to;
		}

		@Override
		public void draw(Renderer r) {
			if (!instant)
				pointer = from.interpolate(to, (elapsed - startTime) * rate);
		}
	}

	/**
	 * Shows the pointer tapping at a point; subclasses act on the tap in onFinish.
	 */
	public class TapStep extends TimedStep {
		public TapStep(int startTime, int duration, Point2 point, boolean instant) {
			super(startTime, duration, point, point);
		}

		@Override
		public void onStart() {
			pointer = from;
		}
	}
}
