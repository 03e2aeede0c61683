/*
 * Popup thanking a supporter: a rounded box holding a thanks image and a corner image on one row,
 * a text label, and a next arrow below. onSizeChanged derives every size from the popup width and
 * height and loads the images at those sizes; setPosition then places everything from those
 * values, so it must follow onSizeChanged. A tap anywhere dismisses the popup and makes the stored
 * screen the main view.
 */
package app.review;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.StringIds;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.hangman.ui.TextLabel2;
import app.popup.PromoBase;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;

public class SupporterThanksView extends PromoBase {
	private BaseScreen model;
	private TextLabel2 content;
	private Bitmap2 thanksImage;
	private Bitmap2 cornerImage;
	private Bitmap2 arrowImage;
	private Canvas2 strokePaint;
	private Canvas2 fillPaint;
	private int padding;
	private int gap;
	private int bodySize;
	private int arrowWidth;
	private int arrowHeight;
	private int rowHeight;
	private int thanksX;
	private int cornerX;
	private int arrowX;
	private int arrowY;
	private int rowY;
	private int textSize;

	public SupporterThanksView(Component parent, BaseScreen model) {
		super(parent);
		this.model = model;
		this.content = new TextLabel2(this);
		this.content.setTextResId(StringIds.thanksStyle);
		// The stroke width is set in onSizeChanged from the display scale, not here.
		this.strokePaint = AppHost.instance.createPaint();
		this.strokePaint.setColor(ColorName.STROKE);
		this.strokePaint.setPaintStyle(PaintStyle.STROKE);
		this.fillPaint = AppHost.instance.createPaint();
		this.fillPaint.setColor(ColorName.FILL);
		this.fillPaint.setPaintStyle(PaintStyle.FILL);
	}

	@Override
	public void onTouch(TouchEvent e) {
		if (e.isTap()) {
			ScreenHolder.instance.dismissPopup(this);
			ScreenHolder.instance.setMainView(this.model);
		}

	}

	/**
	 * The corner radius is three times textSize; the fill is drawn first and the stroke last so
	 * the outline sits above the images, label and arrow.
	 */
	@Override
	public void draw(Renderer gc) {
		int round = this.textSize * 3;
		gc.drawGradientBox(this.left, this.top, this.width, this.height, round, round, this.fillPaint);
		gc.drawImageAt(this.thanksImage, this.thanksX, this.rowY);
		gc.drawImageAt(this.cornerImage, this.cornerX, this.rowY);
		this.content.draw(gc);
		gc.drawImageAt(this.arrowImage, this.arrowX, this.arrowY);
		gc.drawGradientBox(this.left, this.top, this.width, this.height, round, round, this.strokePaint);
	}

	/**
	 * The arguments are used as the left and top origin, and every position is an offset from
	 * them. This relies on onSizeChanged having already set padding, gap and the row sizes.
	 */
	@Override
	public void setPosition(int w, int h) {
		super.setPosition(w, h);
		int gp = this.gap;
		this.thanksX = w + gp;
		this.cornerX = w + this.width - gp - this.padding;
		// Vertical centering subtracts padding, a width-derived value, because the row images are
		// padding pixels square; with height 200 and padding 80 the row sits 60 below the top.
		this.rowY = h + (this.height - this.padding) / 2;
		this.content.setPosition(this.thanksX + gp + this.padding, h + this.rowHeight);
		this.arrowX = w + (this.width - this.arrowWidth) / 2;
		// With rowHeight 3 and bodySize 130 the arrow starts 136 below the top, after one row gap,
		// the body and a second row gap.
		this.arrowY = h + this.rowHeight + this.bodySize + this.rowHeight;
	}

	@Override
	public void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);
		// Padding is 20% of width, the label 50%, and the four gaps share the remaining 10%; for w
		// 400 that gives padding 80 and gap (400 - 160 - 200) / 4 = 10.
		int padding = (int)((double)w * 0.2D);
		this.padding = padding;
		int gap = (w - padding * 2 - (int)((double)w * 0.5D)) / 4;
		this.gap = gap;
		// Body takes 65% of height and the arrow 30%, leaving 5% split into three row gaps; for h
		// 200 that is 130, 60 and (200 - 130 - 60) / 3 = 3, with arrow width 60 * 1.5 = 90.
		int bodySize = (int)((double)h * 0.65D);
		this.bodySize = bodySize;
		this.arrowHeight = (int)((double)h * 0.3D);
		this.arrowWidth = (int)((double)this.arrowHeight * 1.5D);
		this.rowHeight = (h - bodySize - this.arrowHeight) / 3;
		// Images are reloaded on every size change so they match the new padding and arrow sizes.
		this.thanksImage = AppHost.instance.loadImageFile("supporter/supporter_thanks.png", padding, padding);
		this.cornerImage = AppHost.instance.loadImageFile("supporter/corner_feature3.png", this.padding, this.padding);
		this.arrowImage = AppHost.instance.loadImageFile("base/next_arrow.png", this.arrowWidth, this.arrowHeight);
		// The same scaled value sets the stroke width and, through draw, the corner radius.
		int th = AppHost.instance.getDisplay().scale(4);
		this.textSize = th;
		this.strokePaint.setLineWidth(th);
		this.content.setSize((int)((double)w * 0.5D), h / 2);
	}
}
