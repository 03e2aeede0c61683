package app.hangman.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;

/**
 * A horizontal bar filled from the left to a percentage (0..100). With showPercent the figure
 * is written in its middle.
 */
public class ProgressBar extends Component
{
	private int percent;
	private boolean showPercent;
	private Canvas2 fillPaint;
	private Canvas2 strokePaint;
	private Canvas2 textPaint;

	public ProgressBar(Component parent, boolean showPercent)
	{
		super(parent);
		this.showPercent = showPercent;
		fillPaint = AppHost.instance.createPaint();
		fillPaint.setPaintStyle(PaintStyle.FILL);
		fillPaint.setColor(ColorName.PROGRESS);
		strokePaint = AppHost.instance.createPaint();
		strokePaint.setPaintStyle(PaintStyle.STROKE);
		strokePaint.setColor(ColorName.OUTLINE);
		textPaint = AppHost.instance.createPaint();
		textPaint.setPaintStyle(PaintStyle.FILL);
		textPaint.setColor(ColorName.TEXT);
		textPaint.setHorizontalAlign(Placement.CENTER);
		textPaint.setVerticalAlign(Placement.CENTER);
	}

	/** Values outside 0..100 are clamped. */
	public void setProgress(int percent)
	{
		this.percent = Math.max(0, Math.min(100, percent));
	}

	@Override
	public void draw(Renderer r)
	{
		super.draw(r);
		// The bar takes the middle half of the height, with a quarter of the height as side margin.
		int margin = height / 4;
		int barWidth = width - 2 * margin;
		int barHeight = height / 2;
		if (barWidth <= 0 || barHeight <= 0)
		{
			return;
		}
		r.drawRect(left + margin, top + margin, barWidth * percent / 100, barHeight, fillPaint);
		r.drawRect(left + margin, top + margin, barWidth, barHeight, strokePaint);
		if (showPercent)
		{
			textPaint.setFontSize(barHeight * 4 / 5);
			r.drawText(percent + "%", left + width / 2, top + height / 2, textPaint);
		}
	}
}
