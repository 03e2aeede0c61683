package app.hangman.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.effect.ArrowDrawer;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

/**
 * Check box toggled by a tap. No listener is notified, so callers read isChecked().
 */
public class CheckBox extends Component {
	private boolean checked;

	private int borderWidth = AppHost.instance.getDisplay().scale(2);
	private Canvas2 checkPaint;
	private Canvas2 borderPaint;

	public CheckBox(Component parent) {
		super(parent);
		this.checkPaint = AppHost.instance.createPaint();
		checkPaint.setColor(ColorName.DEFAULT);
		
		borderPaint = AppHost.instance.createPaint();
		borderPaint.setColor(ColorName.DEFAULT);
		borderPaint.setPaintStyle(PaintStyle.STROKE);
		
		borderPaint.setLineWidth(borderWidth);
	}

	/**
	 * {@inheritDoc}
	 * <code>void</code>
	 */
	@Override
	public void onTouch(TouchEvent t) {
		if (t.isTap() && contains(t)) {
			checked = !checked;
		}
	}

	@Override
	public void draw(Renderer renderer) {
		// Inset by half the stroke so the border stays inside the bounds. E.g. borderWidth 4 gives
		// offset 2 and a box of width - 4.
		int bw2 = borderWidth / 2;
		int r = width / 8;
		renderer.drawGradientBox(left + bw2, top + bw2, width - borderWidth, height - borderWidth, r, r, borderPaint);
		if (checked) {
			// The check mark scales with the width. E.g. width 40 gives arrow width 28, thickness
			// 8 and x at left + 18.
			int arrowWidth = (int) (width * 0.7);
			int arrowThickness = (int) (arrowWidth * 0.3);
			int arrowX = left + (int) (width * 0.45);
			int arrowY = top + height / 2 + arrowThickness;
			ArrowDrawer.drawArrow(renderer, arrowX, arrowY, arrowWidth, (int) (width * 0.15), false, checkPaint);
		}
	}

	/**
	 * true if it's currently checked <code>boolean</code>
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * Set the checked status of this check box.
	 * 
	 * @param checked the new status
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
