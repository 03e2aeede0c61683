package app.hangman.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.bonus.Bonus;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;

import java.util.ArrayList;

/**
 * One pack cell of the pack shop grid: a rounded card in the style colour with the pack's text
 * lines, its number in the top-left corner and a progress bar along the bottom.
 * <p>
 * The lines come with tags (setLabels): 0 is the heading and is drawn bold. In view mode 1 every
 * line is drawn; in modes 2 and 3 the first line is the full name and, when two more follow, they
 * are its two halves, drawn instead of the name when it does not fit one line. In modes 2 and 3
 * the bar shows grade out of level unless a progress is set.
 */
public class PackView extends Component
{
	private int viewMode;
	private int level;
	private int grade;
	private double progress;
	private String numberText;
	private Color style = ColorName.plain;
	private Color accentColor = ColorName.PROGRESS;
	private ArrayList labels = new ArrayList();
	private ArrayList tags = new ArrayList();
	private Canvas2 fillPaint;
	private Canvas2 strokePaint;
	private Canvas2 textPaint;
	private int fontSize;

	/**
	 * The pack's texts and progress are given afterwards through the setters.
	 */
	public PackView(Component parent, Bonus pack, int viewMode)
	{
		super(parent);
		this.viewMode = viewMode;
		fillPaint = AppHost.instance.createPaint();
		fillPaint.setPaintStyle(PaintStyle.FILL);
		strokePaint = AppHost.instance.createPaint();
		strokePaint.setPaintStyle(PaintStyle.STROKE);
		strokePaint.setColor(ColorName.OUTLINE);
		textPaint = AppHost.instance.createPaint();
		textPaint.setPaintStyle(PaintStyle.FILL);
		textPaint.setColor(ColorName.TEXT);
		textPaint.setHorizontalAlign(Placement.CENTER);
		textPaint.setVerticalAlign(Placement.CENTER);
	}

	public void setViewMode(int viewMode)
	{
		this.viewMode = viewMode;
	}

	/** The grade a language pack needs; with a grade it fills the bar in modes 2 and 3. */
	public void setLevel(int level)
	{
		this.level = level;
	}

	public void setGrade(int grade)
	{
		this.grade = grade;
	}

	/** The filled part of the bar, 0 to 1. */
	public void setProgress(double progress)
	{
		this.progress = progress;
	}

	public void setAccentColor(Color color)
	{
		accentColor = color;
	}

	/** Fill colour of the card, which tells the pack's state. */
	public void setStyle(Color color)
	{
		style = color;
	}

	public void setNumberText(String text)
	{
		numberText = text;
	}

	/**
	 * The text lines and their tags, index for index. The lists are kept, so getLabels can change
	 * a line in place before the next onSizeChanged.
	 */
	public void setLabels(ArrayList labels, ArrayList tags)
	{
		this.labels = labels;
		this.tags = tags;
	}

	public ArrayList getLabels()
	{
		return labels;
	}

	/**
	 * The font size is the largest that lets every line fit the width, at most a fifth of the
	 * height per line.
	 */
	@Override
	public void onSizeChanged(int w, int h)
	{
		super.onSizeChanged(w, h);
		int lines = Math.max(1, visibleLines().size());
		// A line is two thirds of its slot; one slot is kept for the bar.
		fontSize = Math.min(h / (lines + 1) * 2 / 3, h / 5);
		if (fontSize <= 0)
		{
			return;
		}
		int room = w - w / 10;
		for (int i = 0; i < labels.size(); i++)
		{
			textPaint.setFontSize(fontSize);
			int textWidth = textPaint.getTextWidth((String) labels.get(i));
			if (textWidth > room && textWidth > 0)
			{
				// The split halves of a long name are measured instead of the name itself.
				if (viewMode != 1 && i == 0 && labels.size() >= 3)
				{
					continue;
				}
				fontSize = Math.max(1, fontSize * room / textWidth);
			}
		}
	}

	/**
	 * The lines to draw: all of them in mode 1; in modes 2 and 3 the full name, or its two
	 * halves when it is wider than the card.
	 */
	private ArrayList visibleLines()
	{
		if (viewMode == 1 || labels.size() < 3)
		{
			return labels;
		}
		ArrayList lines = new ArrayList();
		textPaint.setFontSize(Math.max(1, height / 5));
		String name = (String) labels.get(0);
		if (textPaint.getTextWidth(name) <= width - width / 10)
		{
			lines.add(name);
		}
		else
		{
			lines.add(labels.get(1));
			lines.add(labels.get(2));
		}
		return lines;
	}

	@Override
	public void draw(Renderer r)
	{
		super.draw(r);
		if (width <= 0 || height <= 0)
		{
			return;
		}
		int inset = Math.max(1, width / 30);
		int x = left + inset;
		int y = top + inset;
		int w = width - 2 * inset;
		int h = height - 2 * inset;
		int corner = Math.max(2, w / 12);
		fillPaint.setColor(style);
		r.drawGradientBox(x, y, w, h, corner, corner, fillPaint);
		r.drawGradientBox(x, y, w, h, corner, corner, strokePaint);

		ArrayList lines = visibleLines();
		int slot = h / (lines.size() + 1);
		textPaint.setFontSize(fontSize > 0 ? fontSize : Math.max(1, slot * 2 / 3));
		for (int i = 0; i < lines.size(); i++)
		{
			boolean heading = viewMode == 1 && i < tags.size() && ((Integer) tags.get(i)).intValue() == 0;
			textPaint.setBold(heading);
			r.drawText((String) lines.get(i), x + w / 2, y + slot / 2 + i * slot, textPaint);
		}
		textPaint.setBold(false);

		if (numberText != null && viewMode == 1)
		{
			textPaint.setHorizontalAlign(Placement.LEFT);
			textPaint.setVerticalAlign(Placement.TOP);
			textPaint.setFontSize(Math.max(1, slot / 3));
			r.drawText(numberText, x + corner / 2, y + corner / 2, textPaint);
			textPaint.setHorizontalAlign(Placement.CENTER);
			textPaint.setVerticalAlign(Placement.CENTER);
		}

		// A set progress (a download, or play in mode 1) wins over grade out of level.
		double filled = progress > 0 || viewMode == 1 ? progress : (level > 0 ? (double) grade / level : 0);
		if (filled > 0)
		{
			// The bar sits in the last slot, a third of its height, inside the card.
			int barHeight = Math.max(2, slot / 3);
			int barY = y + h - slot / 2 - barHeight / 2;
			int barWidth = w - 2 * corner;
			fillPaint.setColor(accentColor);
			r.drawRect(x + corner, barY, (int) (barWidth * Math.min(1, filled)), barHeight, fillPaint);
			r.drawRect(x + corner, barY, barWidth, barHeight, strokePaint);
		}
	}
}
