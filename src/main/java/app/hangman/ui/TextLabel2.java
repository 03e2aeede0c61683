package app.hangman.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.effect.TextFit;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.input.WordBoard;
import java.util.ArrayList;

/**
 * Label drawing plain, two-line or handwritten (one bitmap per letter) text, with an optional
 * strikethrough range and outline box.
 */
public class TextLabel2 extends Component
{
	private int padding;
	private int textResId;
	/**
	 * Fractions of the inner box that the font may fill when fitting text.
	 */
	private double heightRatio = 0.8, widthRatio = 0.96;
	private int textWidth, letterWidth, letterHeight;
	private boolean shrinkToFit, handwritten, wrapText, allowHyphenation;
	boolean autoSize;
	private Placement alignment = Placement.CENTER;
	private Placement verticalPlacement = Placement.CENTER;
	private Canvas2 textPaint, strikePaint;
	/**
	 * One entry per character of the text: null for spaces, and repeated letters share the first
	 * occurrence's bitmap.
	 */
	private ArrayList letterImages = new ArrayList();
	private String text;
	
	// strikethrough text
	private int strikeStart = -1, strikeEnd;
	/**
	 * Pixel offsets from the start of the drawn text, set by updateStrikeRange for the current
	 * font.
	 */
	private int strikeStartX, strikeEndX;
	
	// supports 2-line text
	private String[] textLines;
	
	// supports an outline box
	private boolean outlined;
	private double outlineRatio;
	private int outlinePadding, outlineThickness;

	public TextLabel2(Component parent, String text)
	{
		this(parent);
		this.text = text;
	}

	/**
	 * Create with a string resource id
	 */
	public TextLabel2(Component parent, int textResId)
	{
		super(parent);
		this.textResId = textResId;
		initStyle();
	}

	public TextLabel2(Component parent)
	{
		super(parent);
		initStyle();
	}
	
	private void initStyle()
	{
		textPaint = AppHost.instance.createPaint();
		textPaint.setVerticalAlign(Placement.CENTER);
		setBackgroundColor(ColorName.LABEL_BACKGROUND);

		padding = AppHost.instance.getDisplay().scale(5);
	}

	private void initStrikePaint()
	{
		if (strikePaint == null)
		{
			strikePaint = AppHost.instance.createPaint();
			strikePaint.setPaintStyle(PaintStyle.STROKE);
			strikePaint.setLineWidth(4);
			strikePaint.setColor(ColorName.STRIKE);
		}
	}

	private void drawText(Renderer renderer, String str, int yAdjust, int index)
	{
		int textPadding;
		
		// get the horizontal padding
		if (alignment == Placement.LEFT)
		{
			textPadding = left + padding;
		}
		else if (alignment == Placement.RIGHT)
		{
			textPadding = left + width - textWidth - padding;
		}
		else
		{
			// Placement.CENTER
			textPadding = left + (width - textWidth) / 2;
		}

		if (alignment == Placement.LEFT)
			textPadding += outlinePadding;
		else if (alignment == Placement.RIGHT)
			textPadding -= outlinePadding;

		// keep the start position for the strikethrough line
		int textX = textPadding;

		// center vertically, or put a single typed line at the top
		if (verticalPlacement == Placement.TOP && !handwritten && textLines == null)
			yAdjust += top + padding + textPaint.getFontSize() / 2;
		else
			yAdjust += top + height / 2;

		if (handwritten)
		{
			// letter images are drawn from the top
			int textY = yAdjust - height / 2;

			// Images are indexed by index + i, so a second line continues after the first line's
			// characters plus the separating space.
			for (int i = 0; i < str.length(); i++)
			{
				if (letterImages.get(index + i) != null)
				{
					renderer.drawImageAt((Bitmap2)letterImages.get(index + i), textPadding, textY);
				}

				textPadding += letterWidth;
			}
		}
		else if (wrapText)
		{
			renderer.drawOutlinedText(str, textPadding, yAdjust, textPaint);
		}
		else
		{
			// regular text
			renderer.drawText(str, textPadding, yAdjust, textPaint);
		}
		
		if (strikeStart != -1)
		{
			// the line width scales with the font size
			int lineWidth = Math.max(2, (int)(textPaint.getFontSize() * 0.15));
			strikePaint.setLineWidth(lineWidth);
			int startX = strikeStartX, endX = strikeEndX;

			if (textLines != null)
			{
				// only the part of the strike that falls on this line
				int s = Math.min(Math.max(strikeStart - index, 0), str.length());
				int e = Math.min(Math.max(strikeEnd - index, 0), str.length());
				startX = textPaint.getTextWidth(str.substring(0, s));
				endX = startX + textPaint.getTextWidth(str.substring(s, e));
			}

			if (startX < endX)
			{
				renderer.fillRect(textX + startX, yAdjust, textX + endX, yAdjust, strikePaint);
			}
		}
	}

	/**
	 * Set the text by string resource
	 */
	public void setTextResId(int textResId)
	{
		// Resource text carries no strike tags, so any strikethrough is dropped.
		strikeStart = -1;
		this.textResId = textResId;

		if (handwritten)
		{
			// clear images - setSize will reload all images
			letterImages.clear();
		}

		setSize(width, height);
	}

	public void setPadding(int padding)
	{
		this.padding = padding;
	}
	
	public void setBold()
	{
		textPaint.setBold(true);
	}

	/**
	 * Set the text alignment to one of LEFT, CENTER or RIGHT
	 */
	public void setAlignment(Placement align)
	{
		this.alignment = align;
	}

	/**
	 * TOP or CENTER; TOP applies to one line of typed text.
	 */
	public void setVerticalPlacement(Placement placement)
	{
		this.verticalPlacement = placement;
	}

	public void setTextColor(Color color)
	{

		textPaint.setColor(color);
	}

	public final void setAutoSize(boolean set)
	{
		this.autoSize = set;
	}

	public void setHeightRatio(double d)
	{
		heightRatio = d;
	}

	public void setFontSize(int fontSize)
	{
		textPaint.setFontSize(fontSize);
		String str = textResId != 0 ? AppHost.instance.getString(textResId) : text;

		if (textLines == null)
		{
			textWidth = textPaint.getTextWidth(str);
		}
		else
		{
			textWidth = Math.max(textPaint.getTextWidth(textLines[0]), textPaint.getTextWidth(textLines[1]));
		}

		if (strikeStart != -1)
		{
			updateStrikeRange();
		}
	}

	public void setFont(FontStyle typeface)
	{
		textPaint.setFontStyle(typeface);
	}
	
	public void setWidthRatio(double widthRatio)
	{
		this.widthRatio = widthRatio;
	}

	@Override
	public void draw(Renderer renderer)
	{
		super.draw(renderer);
		String str = textResId != 0 ? AppHost.instance.getString(textResId) : text;

		if (str == null)
		{
			return;
		}

		if (outlined)
		{
			int lineWidth = 4;
			// The outline shares strikePaint, created by setOutline. The width is reset here
			// because drawText changes it.
			strikePaint.setLineWidth(lineWidth);
			renderer.drawGradientBox(left, top, width, height, outlineThickness, outlineThickness, strikePaint);
		}

		if (textLines == null)
		{
			drawText(renderer, str, 0, 0);
		}
		else if (handwritten)
		{
			drawText(renderer, textLines[0], 0, 0);
			// The second handwritten line is drawn half the height lower.
			drawText(renderer, textLines[1], (int)(height * 0.5), textLines[0].length() + 1);
		}
		else
		{
			// draw first line a little higher
			drawText(renderer, textLines[0], (int)(-height * 0.25), 0);
			drawText(renderer, textLines[1], (int)(height * 0.25), textLines[0].length() + 1);
		}
	}

	/**
	 * Shrink an auto-sized label to its text and update the strikethrough position.
	 */
	public void measure(int parentWidth, int parentHeight)
	{
		setSize(parentWidth, parentHeight);

		if (getText() == null)
		{
			return;
		}

		if (!handwritten && autoSize && width > 0)
		{
			// Text width plus padding on both sides. The label only ever shrinks to this.
			int w = textPaint.getTextWidth(getText()) + padding * 2;
			
			if (w < width)
			{
				// center the text label
				left += (width - w) / 2;
				width = w;
				super.onSizeChanged(w, height);
			}

			if (outlined)
			{
				width += outlinePadding * 2;
				super.onSizeChanged(width, height);
			}
		}

		// update the start X position of strikethrough
		if (strikeStart != -1)
		{
			updateStrikeRange();
		}
	}

	@Override
	public void onSizeChanged(int width, int height)
	{
		if (width == 0 || height == 0)
		{
			// an empty size keeps the previous layout
			return;
		}

		super.onSizeChanged(width, height);
		String str = textResId != 0 ? AppHost.instance.getString(textResId) : text;

		if (str == null)
		{
			return;
		}

		// Kept so autoSize can restore the outer height after padding is removed below.
		int fullHeight = height;

		if (outlined && width > 0 && height > 0)
		{
			// Thickness is a fraction of the smaller side. For example, 200x50 at ratio 0.1 gives
			// thickness 5 and outlinePadding 2.
			outlineThickness = (int)(Math.min(width, height) * outlineRatio);
			outlinePadding = outlineThickness / 2;
			// From here on the width and height parameters hold the inner box, not the fields.
			width -= (outlinePadding + padding) * 2;
			height -= (outlinePadding + padding) * 2;
		}
		else
		{
			outlinePadding = 0;
			// Without an outline, only horizontal padding is removed.
			width -= padding * 2;
		}

		if (handwritten)
		{
			int length = str.length();

			if (length > 0)
			{
				double tight = WordBoard.tightRatio;
				// tightRatio relates cell height to cell width. For example, height 60 with ratio
				// 1.5 gives cells 40 wide.
				int cellWidth = (int)(height / tight);
				textLines = null;
				textWidth = cellWidth * length;

				if (shrinkToFit && textWidth > width)
				{
					// Shrinks cells so all letters fit. For example, width 300 and 10 letters give
					// cells 30 wide.
					cellWidth = width / length;
					int fitHeight = (int)(cellWidth * tight);
					textWidth = cellWidth * length;

					// Splits into two lines only when a single line would make letters less than
					// half the available height.
					if (allowHyphenation && fitHeight < height / 2)
					{
						textLines = TextFit.splitAtSpace(str);

						if (textLines != null)
						{
							// height may change when the line count changes
							int h = (int)(height * 0.46);
							cellWidth = (int)(h / tight);
							int maxLength = Math.max(textLines[0].length(), textLines[1].length());

							// resize letter width if the text is too wide
							if (maxLength * cellWidth > width)
							{
								cellWidth = width / maxLength;
								h = (int)(cellWidth * tight);
							}

							fitHeight = h;
							textWidth = maxLength * cellWidth;
						}
					}

					height = fitHeight;
				}

				// only reload handwriting images if they're a different size
				if (height != letterHeight || letterImages.size() == 0)
				{
					letterImages.clear();
					letterWidth = cellWidth;
					letterHeight = height;

					for (int i = 0; i < length; i++)
					{
						char c = str.charAt(i);
						// indexOf returns the first occurrence, which is already in the list when
						// it lies before i.
						int firstIndex = str.indexOf(c);

						if (c == ' ')
						{
							// spaces in handwriting are blank
							letterImages.add(null);
						}
						else if (firstIndex < i)
						{
							// reuse the same letter from an earlier index
							letterImages.add(letterImages.get(firstIndex));
						}
						else
						{
							String path = "hangman/handwritten/hwk-" + c + ".png";
							Bitmap2 img = AppHost.instance.loadImageFile(path, letterWidth, letterHeight);
							letterImages.add(img);
						}
					}
				}
				
				if (autoSize)
				{
					// handwriting is 2 lines if text is too wide
					super.onSizeChanged(textWidth, textLines == null ? letterHeight : letterHeight * 2);
				}
			}
		}
		else // normal text
		{
			if (shrinkToFit)
			{
				// The font is fitted within the ratio-reduced inner box.
				int fontSize = TextFit.fitFontSize(str, (int)(width * widthRatio), (int)(height * heightRatio), textPaint);

				if (allowHyphenation)
				{
					// can we fit the text on two lines?
					textLines = TextFit.splitAtSpace(str);

					if (textLines != null)
					{
						// height is shared by two lines
						int h = (int)(height * heightRatio * 0.50);
						String str1 = textLines[0];
						int fontSize1 = TextFit.fitFontSize(str1, (int)(width * widthRatio), h, textPaint);
						String str2 = textLines[1];
						int fontSize2 = TextFit.fitFontSize(str2, (int)(width * widthRatio), h, textPaint);
						// use the smallest font in both lines
						fontSize1 = Math.min(fontSize1, fontSize2);

						if (fontSize1 > fontSize)
						{
							fontSize = fontSize1;
						}
						else
						{
							// put text on one line because two lines wouldn't give a bigger font
							textLines = null;
						}
					}
				}

				textPaint.setFontSize(fontSize);
			}
			else
			{
				textPaint.setFontSize((int)(height * heightRatio));
			}

			if (textLines != null)
			{
				textWidth = Math.max(textPaint.getTextWidth(textLines[0]), textPaint.getTextWidth(textLines[1]));
			}
			else
			{
				textWidth = textPaint.getTextWidth(str);
			}

			// Width is measured on the whole string, while the outer height is kept.
			if (autoSize && height >= 0)
			{
				// make the width of this label wrap the text
				String str2 = getText();
				int w = str2 == null ? 0 : textPaint.getTextWidth(str2) + padding * 2;
				this.width = w;
				super.onSizeChanged(w, fullHeight);
			}		
		}
	}

	/**
	 * Requires strike indices within the current text. Uses the current font, so it must rerun
	 * after font or size changes.
	 */
	public void updateStrikeRange()
	{
		String str = getText();

		// get the prefix string starting at 0
		strikeStartX = textPaint.getTextWidth(str.substring(0, strikeStart));

		// get the width of the struck part, relative to the start position
		strikeEndX = strikeStartX + textPaint.getTextWidth(str.substring(strikeStart, strikeEnd));
	}

	/**
	 * Return the string resource if one is set, else the text
	 */
	public String getText()
	{
		return textResId != 0 ? AppHost.instance.getString(textResId) : text;
	}
	
	public int getTextResId()
	{
		return textResId;
	}

	public int getFontSize()
	{
		return textPaint.getFontSize();
	}

	public void setHyphenation(boolean h)
	{
		allowHyphenation = h;
	}

	/**
	 * Set whether an outline box is drawn around the label, its thickness a ratio of the smaller side
	 */
	public void setOutline(boolean b, double d)
	{
		outlined = b;
		outlineRatio = d;
		initStrikePaint();
	}

	/**
	 * Set whether to shrinkToFit the label's text when it won't fit
	 */
	public void setShrinkToFit(boolean b)
	{
		this.shrinkToFit = b;
	}

	public void setHandwritten(boolean b)
	{
		this.handwritten = b;
	}

	/**
	 * Set the text; a part between <S> and </S> is drawn with a strikethrough
	 */
	public void setText(String text)
	{
		// Only the first <S> and first </S> are considered. If either is missing or they are out
		// of order, the text keeps its tags and has no strikethrough.
		if (text != null)
		{
			int strikeStart = text.indexOf("<S>");

			if (strikeStart != -1)
			{
				int strikeEnd = text.indexOf("</S>");

				if (strikeEnd != -1 && strikeEnd > strikeStart)
				{
					this.strikeStart = strikeStart;
					// Shifted by the 3 removed characters of "<S>". "ab<S>cd</S>e" becomes "abcde"
					// with strikeStart 2 and strikeEnd 4, striking "cd".
					this.strikeEnd = strikeEnd - 3;

					// remove the strikethrough tags
					String prefix = text.substring(0, strikeStart);
					String text2 = text.substring(strikeStart + 3, strikeEnd);
					String suffix = text.substring(strikeEnd + 4);
					text = prefix + text2 + suffix;
					initStrikePaint();
				}
				else
				{
					this.strikeStart = -1;
				}
			}
			else
			{
				this.strikeStart = -1;
			}
		}

		this.text = text;
		textResId = 0;

		if (handwritten)
		{
			// clear images - setSize will reload all images
			letterImages.clear();
		}

		// Lays out again at the current size. A zero size is ignored, so unsized labels are laid
		// out at their first real setSize.
		setSize(width, height);
	}
}
