package app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import app.advert.CharReceiver;
import app.graphics.ElementVisitor;
import app.graphics.PointerEvent;
import app.graphics.Screen;
import app.graphics.TouchEvent;
import app.screen.ScreenHolder;
import render.CanvasPainter;

/**
 * The Android view of the game: MainScreen draws each frame through this renderer into an
 * off-screen bitmap (a partial redraw paints over the last frame), and touches become TouchEvents
 * for the visitor that setRenderer registers.
 */
public class GameView extends CanvasPainter implements Screen {
	private final View view;
	private ElementVisitor visitor;
	private CharReceiver listener;
	private TouchEvent touch;
	private Bitmap frame;
	private Canvas frameCanvas;

	public GameView(Context context) {
		view = new View(context) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				frameCanvas = new Canvas(frame);
				ScreenHolder.instance.setSize(w, h);
				ScreenHolder.instance.setPosition(0, 0);
				ScreenHolder.instance.refreshLayout();
			}

			@Override
			protected void onDraw(Canvas canvas) {
				if (frame == null) {
					return;
				}
				setCanvas(frameCanvas);
				ScreenHolder.instance.redrawFrame();
				canvas.drawBitmap(frame, 0, 0, null);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return touch(event);
			}
		};
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	public View getView() {
		return view;
	}

	/** A DOWN starts a gesture, MOVE and UP continue it; a second finger becomes its pointer. */
	private boolean touch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touch = new TouchEvent(x, y);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (touch != null && event.getPointerCount() == 2) {
					touch.setTarget(new PointerEvent((int) event.getX(1), (int) event.getY(1)));
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (touch == null) {
					return true;
				}
				if (touch.getTarget() != null && event.getPointerCount() > 1) {
					touch.getTarget().moveTo((int) event.getX(1), (int) event.getY(1));
				}
				touch.moveTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
				if (touch == null) {
					return true;
				}
				touch.releaseAt(x, y);
				break;
			default:
				return true;
		}
		if (visitor != null) {
			visitor.visit(touch);
		}
		return true;
	}

	/** Passes a typed character to the listener that the current input field set. */
	public boolean type(char c) {
		if (listener == null) {
			return false;
		}
		listener.receive(c);
		return true;
	}

	@Override
	public void accept(ElementVisitor elementVisitor) {
		this.visitor = elementVisitor;
	}

	@Override
	public void show() {
		view.invalidate();
	}

	@Override
	public void hide() {
		view.invalidate();
	}

	@Override
	public void setListener(CharReceiver charReceiver) {
		this.listener = charReceiver;
	}
}
