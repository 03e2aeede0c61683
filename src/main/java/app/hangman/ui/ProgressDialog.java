package app.hangman.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.popup.PromoBase;

/**
 * A popup with a title and a progress bar, for work the user waits for (reading or downloading
 * a dictionary). It takes no touches; its owner dismisses it.
 */
public class ProgressDialog extends PromoBase
{
	private ProgressBar bar;
	private Canvas2 titlePaint;
	private Canvas2 panelPaint;
	private String title = "";

	/**
	 * @param showPercent the bar also shows the figure
	 */
	public ProgressDialog(Component parent, boolean showPercent)
	{
		super(parent);
		bar = new ProgressBar(this, showPercent);
		titlePaint = AppHost.instance.createPaint();
		titlePaint.setColor(ColorName.TEXT);
		titlePaint.setHorizontalAlign(Placement.CENTER);
		titlePaint.setVerticalAlign(Placement.CENTER);
		panelPaint = AppHost.instance.createPaint();
		panelPaint.setPaintStyle(PaintStyle.FILL);
		panelPaint.setColor(ColorName.PANEL);
		setBackground(null);
	}

	public void setProgress(int percent)
	{
		bar.setProgress(percent);
	}

	public void setTitleId(int textId)
	{
		title = AppHost.instance.getString(textId);
	}

	@Override
	public void setPosition(int x, int y)
	{
		super.setPosition(x, y);
		bar.setPosition(x + width / 8, y + height / 2);
	}

	@Override
	public void onSizeChanged(int w, int h)
	{
		super.onSizeChanged(w, h);
		bar.setSize(w * 3 / 4, AppHost.instance.getDisplay().scale(30));
		bar.setPosition(left + w / 8, top + h / 2);
	}

	/** A panel across the middle: the title above the bar. */
	@Override
	public void draw(Renderer r)
	{
		super.draw(r);
		int rowHeight = AppHost.instance.getDisplay().scale(30);
		r.drawRect(left, top + height / 2 - 2 * rowHeight, width, 4 * rowHeight, panelPaint);
		titlePaint.setFontSize(rowHeight * 2 / 3);
		r.drawText(title, left + width / 2, top + height / 2 - rowHeight, titlePaint);
		bar.draw(r);
	}
}
