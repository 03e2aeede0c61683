/*
 * Draws a header strip with the header background colour and one line of title text, left-inset
 * and vertically centred. The text size comes from the strip's height. An outline is drawn round
 * the whole strip when setFramed(true) was called.
 */
package app.hangman.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;

/**
 * A title bar over a panel: one line of text on the header colour, framed if asked.
 */
public class StatusBar extends Component
{
	/**
	 * Stays empty until setTitle, so a bar drawn before then shows no text.
	 */
	private String title = "";
	private boolean framed;
	private Canvas2 textPaint;
	private Canvas2 framePaint;

	public StatusBar(Component parent)
	{
		super(parent);
		setBackground(ColorName.HEADER_BACKGROUND);
		textPaint = AppHost.instance.createPaint();
		textPaint.setColor(ColorName.TEXT);
		textPaint.setVerticalAlign(Placement.CENTER);
		framePaint = AppHost.instance.createPaint();
		framePaint.setPaintStyle(PaintStyle.STROKE);
		framePaint.setColor(ColorName.OUTLINE);
	}

	public void setFramed(boolean framed)
	{
		this.framed = framed;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public void draw(Renderer r)
	{
		super.draw(r);
		// The font is three fifths of the height, and the text starts a third of the height in
		// from the left. For example, a 50 px bar gives 30 px text starting 16 px in.
		textPaint.setFontSize(height * 3 / 5);
		r.drawText(title, left + height / 3, top + height / 2, textPaint);
		if (framed)
			r.drawRect(left, top, width, height, framePaint);
	}
}
