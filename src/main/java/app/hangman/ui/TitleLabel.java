package app.hangman.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.effect.TextFit;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.settings.Settings;

import java.util.ArrayList;

/**
 * Text of a popup or panel, over no background. With wrapping on (the default), the text is
 * broken into as many lines as the width needs (at spaces, or anywhere in languages written
 * without them, and at each '\n'), at half a text row's height or smaller until the lines fit the
 * height. Without wrapping it is one line fitted to the width. The preferred height is the height
 * of the lines. Text between <B> and </B> is drawn bold, and between <UL> and </UL> underlined;
 * the tags themselves are neither drawn nor measured.

 */
public class TitleLabel extends Component
{
	private Canvas2 textPaint;
	private String text = "";
	private boolean wrapping = true;
	private Placement alignment = Placement.CENTER;
	private String[] lines = new String[0];
	private int lineHeight;
	private int margin;
	private boolean underline;

	public TitleLabel(Component parent)
	{
		super(parent);
		textPaint = AppHost.instance.createPaint();
		textPaint.setPaintStyle(PaintStyle.FILL);
		textPaint.setVerticalAlign(Placement.CENTER);
		setBackground(null);
		init();
	}

	/**
	 * Back to the default look: TEXT colour, centred.
	 */
	public void init()
	{
		textPaint.setColor(ColorName.TEXT);
		setAlignment(Placement.CENTER);
	}


	public void setWrapping(boolean wrapping)
	{
		this.wrapping = wrapping;
		layoutLines();
	}

	public void setTextColor(Color color)
	{
		textPaint.setColor(color);
	}

	public Color getTextColor()
	{
		return textPaint.getColor();
	}

	public String getText()
	{
		return text;
	}

	/**
	 * null is taken as no text.
	 */
	public void setText(String text)
	{
		this.text = text == null ? "" : text;
		layoutLines();
	}

	public void setAlignment(Placement alignment)
	{
		this.alignment = alignment;
		textPaint.setHorizontalAlign(alignment);
	}

	public int getLineCount()
	{
		return lines.length;
	}

	@Override
	public int getPreferredHeight()
	{
		return lines.length * lineHeight + 2 * margin;
	}

	@Override
	public void onSizeChanged(int w, int h)
	{
		super.onSizeChanged(w, h);
		layoutLines();
	}

	private void layoutLines()
	{
		if (width <= 0 || height <= 0)
		{
			lines = new String[0];
			return;
		}
		DeviceInfo display = AppHost.instance.getDisplay();
		margin = display.scale(4);
		int maxWidth = width - 2 * margin;
		int fontSize = display.scale(display.getUnit()) / 2;
		if (!wrapping)
		{
			fontSize = Math.min(fontSize, (height - 2 * margin) * 3 / 4);
			fontSize = TextFit.fitFontSize(plain(text), maxWidth, fontSize, textPaint);
			lines = text.length() == 0 ? new String[0] : new String[] { text };
			lineHeight = fontSize * 5 / 4;
			return;
		}
		// Shrinks by a tenth at a time, down to half the starting size, until the lines fit the
		// height; below that the last lines are cut off by the height.
		int smallest = Math.max(4, fontSize / 2);
		while (true)
		{
			textPaint.setFontSize(fontSize);
			lines = wrap(maxWidth);
			lineHeight = fontSize * 5 / 4;
			if (lines.length * lineHeight <= height - 2 * margin || fontSize <= smallest)
			{
				break;
			}
			fontSize = Math.max(smallest, fontSize * 9 / 10);
		}
	}

	private String[] wrap(int maxWidth)
	{
		ArrayList<String> result = new ArrayList<String>();
		boolean spaces = Settings.layout.isWordWrap();
		for (String paragraph : text.split("\n", -1))
		{
			String line = "";
			int i = 0;
			while (i < paragraph.length())
			{
				// The next piece is a word with the space before it, or one character.
				int end = i + 1;
				if (spaces)
				{
					while (end < paragraph.length() && paragraph.charAt(end) != ' ')
					{
						end++;
					}
				}
				String piece = paragraph.substring(i, end);
				if (line.length() > 0 && textPaint.getTextWidth(plain(line + piece)) > maxWidth)
				{
					result.add(line);
					line = piece.trim();
				}
				else
				{
					line += piece;
				}
				i = end;
			}
			result.add(line);
		}
		if (text.length() == 0)
		{
			result.clear();
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * The text without its <B>, </B>, <UL> and </UL> tags.
	 */
	private static String plain(String s)
	{
		return s.replaceAll("(?i)</?(B|UL)>", "");
	}

	@Override
	public void draw(Renderer r)
	{
		super.draw(r);
		// The block of lines is centred in the height. Bold and underline carry on over line breaks.
		int y = top + (height - lines.length * lineHeight) / 2 + lineHeight / 2;
		textPaint.setHorizontalAlign(Placement.LEFT);
		underline = false;
		for (int i = 0; i < lines.length; i++)
		{
			FontStyle style = textPaint.getFontStyle();
			boolean wasUnderlined = underline;
			int lineWidth = drawLine(null, lines[i], 0, 0);
			textPaint.setFontStyle(style);
			underline = wasUnderlined;
			int x = left + margin;
			if (alignment == Placement.RIGHT)
			{
				x = left + width - margin - lineWidth;
			}
			else if (alignment != Placement.LEFT)
			{
				x = left + (width - lineWidth) / 2;
			}
			drawLine(r, lines[i], x, y + i * lineHeight);
		}
		textPaint.setFontStyle(FontStyle.NORMAL);
		textPaint.setHorizontalAlign(alignment);
	}

	/**
	 * Draws one line from x, part by part between the tags, or with r null only measures it.
	 * Returns its width.
	 */
	private int drawLine(Renderer r, String line, int x, int y)
	{
		int start = x;
		for (String part : line.split("(?=<)|(?<=>)"))
		{
			String tag = part.toUpperCase();
			if (tag.equals("<B>") || tag.equals("</B>"))
			{
				textPaint.setFontStyle(tag.equals("<B>") ? FontStyle.BOLD : FontStyle.NORMAL);
			}
			else if (tag.equals("<UL>") || tag.equals("</UL>"))
			{
				underline = tag.equals("<UL>");
			}
			else
			{
				int w = textPaint.getTextWidth(part);
				if (r != null)
				{
					r.drawText(part, x, y, textPaint);
					if (underline)
					{
						int size = textPaint.getFontSize();
						r.drawRect(x, y + size / 2, w, Math.max(1, size / 12), textPaint);
					}
				}
				x += w;
			}
		}
		return x - start;
	}
}
