/*
 * Draws one symbol into a grid cell and maps cell letter indexes to display strings. The first
 * constructor sets up fill and stroke paints and a ten-colour palette. The second constructor only
 * allocates the coordinate and text buffers and loads the label letters. paintShape picks a style
 * from shape: 4 draws a coloured square from the palette, 1 blits a bitmap, and any other value
 * draws one of ten monochrome glyphs chosen by symbolIndex. paintPressed wraps paintShape with the
 * pressed flag set. setLabelText must run before buildText or getLabel, because it fills chars and
 * labels.
 */
package app.puzzle2;

import app.advert.AppHost;
import app.advert.ColorName;
import app.crossword.grid.GridCell;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PaintStyle;
import app.graphics.Renderer;
import app.screen.ScreenHolder;

public class SymbolPainter
{
	private String label;
	private Canvas2 fillPaint;
	/**
	 * Three-point and four-point vertex buffers, reused on every paint for triangles and the
	 * diamond, so painting does not allocate new arrays.
	 */
	private int[] xPoints;
	private int[] yPoints;
	private int[] xPoints2;
	private int[] yPoints2;
	private Canvas2 strokePaint;
	private Color[] palette;
	/**
	 * Scratch buffer of 20 chars shared by buildText and setLabelText, which caps buildText at 20
	 * cells.
	 */
	private char[] buffer;
	private int shape;
	private Color color;
	private char[] chars;
	private String[] labels;
	private String[] names;
	/**
	 * Set only for the length of a paintPressed call; it switches the glyph colours to the pressed
	 * colour.
	 */
	private boolean pressed = false;

	public SymbolPainter(int shape, String[] names)
	{
		xPoints = new int[3];
		yPoints = new int[3];
		xPoints2 = new int[4];
		yPoints2 = new int[4];
		this.buffer = new char[20];
		this.shape = shape;
		this.names = names;
		fillPaint = AppHost.instance.createPaint();
		fillPaint.setPaintStyle(PaintStyle.FILL);
		strokePaint = AppHost.instance.createPaint();
		strokePaint.setPaintStyle(PaintStyle.STROKE);
		strokePaint.setLineWidth(2);
		strokePaint.setColor(ColorName.FOREGROUND);
		palette = new Color[] {
				ColorName.PALETTE_1, ColorName.PALETTE_2, ColorName.PALETTE_3,
				ColorName.PALETTE_4, ColorName.PALETTE_5, ColorName.PALETTE_6,
				ColorName.PALETTE_7, ColorName.PALETTE_8, ColorName.HIGHLIGHT,
				ColorName.PALETTE_10
			};
	}

	public String[] getLabels()
	{
		return labels;
	}
	public String[] getNames()
	{
		return names;
	}
	public String getLabel(int iLabel)
	{
		return labels[iLabel];
	}
	/**
	 * Each cell's letter index selects a char from chars. More than 20 cells overflows buffer, and
	 * calling this before setLabelText fails because chars is still null.
	 */
	public String buildText(GridCell[] s)
	{
		for(int i = 0; i < s.length; i++)
			buffer[i] = chars[s[i].getLetterIndex()];
		return new String(buffer, 0, s.length);
	}
	public int getShape()
	{
		return shape;
	}
	public void paintShape(Renderer g, int left, int top, int w, int h, int symbolIndex,
			Bitmap2 symbols)
	{
		int n;
		if(shape == 4)
		{
			// The square is inset so it covers about 70% of the cell, with at least 2 pixels on
			// each side. For w=40: (40-28)/2=6, so it is drawn at left+6, top+6 with side 28. The
			// side comes from w only, and symbolIndex must be 0 to 9 for the palette.
			n = Math.max((w - (int)((double)w * 0.7)) / 2, 2);
			w -= n * 2;
			fillPaint.setColor(palette[symbolIndex]);
			strokePaint.setColor(ColorName.FOREGROUND);
			g.drawRect(left + n, top + n, w, w, fillPaint);
			g.drawRect(left + n, top + n, w, w, strokePaint);
		}
		else if(shape == 1)
		{
			if(symbols == null)
			{
				ScreenHolder.instance.reportError();
				return;
			}
			g.drawImageAt(symbols, left, top);
		}
		else
		{
			// Glyphs are inset by an eighth of the width, at least 2 pixels. For w=40, n=5, so the
			// glyph box is 30 wide starting at left+5.
			n = Math.max(w / 8, 2);
			// outer cell bounds, used for centre lines and fractional positions
			int fullLeft = left, fullTop = top, fullW = w, fullH = h;
			left += n;
			top += n;
			w -= n * 2;
			h -= n * 2;
			fillPaint.setColor(pressed ? ColorName.PRESSED : ColorName.FOREGROUND);
			strokePaint.setColor(pressed ? ColorName.PRESSED
					: ColorName.FOREGROUND);
			switch(symbolIndex)
			{
			case 0:
				g.drawRoundedRectF(left, top, w, h, (float)0, (float)360, fillPaint);
				break;
			case 1:
				g.drawRect(left, top, w, h, fillPaint);
				break;
			case 2:
				xPoints[0] = left;
				// The apex uses the full cell's centre rather than the inset box, so it stays
				// centred even after the inset is rounded.
				xPoints[1] = fullW / 2 + fullLeft;
				xPoints[2] = left + w;
				yPoints[0] = top + h;
				yPoints[1] = top;
				yPoints[2] = top + h;
				g.forEachPoint(AppHost.instance.createPolygon(xPoints, yPoints), fillPaint);
				break;
			case 3:
				// Each fillRect call gets a pair of end points. These two run corner to corner in
				// opposite directions across the inset box.
				g.fillRect(left, top, left + w, top + h, strokePaint);
				g.fillRect(left + w, top, left, top + h, strokePaint);
				break;
			case 4:
				// Four points for a diamond: left and right tips at the cell's vertical middle,
				// top and bottom tips at the inset edges, and the middle points on the cell's
				// horizontal centre.
				xPoints2[0] = left;
				xPoints2[1] = fullW / 2 + fullLeft;
				xPoints2[2] = left + w;
				xPoints2[3] = fullW / 2 + fullLeft;
				yPoints2[0] = fullH / 2 + fullTop;
				yPoints2[1] = top;
				yPoints2[2] = fullH / 2 + fullTop;
				yPoints2[3] = top + h;
				g.forEachPoint(AppHost.instance.createPolygon(xPoints2, yPoints2), fillPaint);
				break;
			case 5:
				xPoints[0] = left;
				xPoints[1] = fullW / 2 + fullLeft;
				xPoints[2] = left + w;
				// An upward triangle with its base at 67% of the cell height, then a downward one
				// with its base at 33%, drawn over each other.
				yPoints[0] = (int)((double)fullH * 0.67) + fullTop;
				yPoints[1] = top;
				yPoints[2] = yPoints[0];
				g.forEachPoint(AppHost.instance.createPolygon(xPoints, yPoints), fillPaint);
				xPoints[0] = left;
				xPoints[1] = fullW / 2 + fullLeft;
				xPoints[2] = left + w;
				yPoints[0] = (int)((double)fullH * 0.33) + fullTop;
				yPoints[1] = top + h;
				yPoints[2] = yPoints[0];
				g.forEachPoint(AppHost.instance.createPolygon(xPoints, yPoints), fillPaint);
				break;
			case 6:
			{
				// Two horizontal lines at a third and two thirds of the cell height, then two
				// vertical lines at a third and two thirds of the width. The ends stop one pixel
				// short of the inset box's far edge.
				int x1 = left;
				int x2 = left + w - 1;
				int y1 = fullTop + (int)((double)fullH * 0.33);
				g.fillRect(x1, y1, x2, y1, strokePaint);
				int y2 = fullTop + (int)((double)fullH * 0.66);
				g.fillRect(x1, y2, x2, y2, strokePaint);
				int y3 = fullLeft + (int)((double)fullW * 0.33);
				int y4 = top + h - 1;
				g.fillRect(y3, top, y3, y4, strokePaint);
				int y5 = fullLeft + (int)((double)fullW * 0.66);
				g.fillRect(y5, top, y5, y4, strokePaint);
				break;
			}
			case 7:
				g.drawRoundedRectF(left, top, w, h, (float)0, (float)360, strokePaint);
				g.fillRect(fullLeft + fullW / 2, top, fullLeft + fullW / 2, top + h - 1,
						strokePaint);
				g.fillRect(left, fullTop + fullH / 2, left + w - 1, fullTop + fullH / 2,
						strokePaint);
				break;
			case 8:
				g.drawRect(left, top, w, h, strokePaint);
				g.fillRect(fullW / 2 + fullLeft, top, fullW / 2 + fullLeft, top + h - 1,
						strokePaint);
				g.fillRect(left, fullH / 2 + fullTop, left + w - 1, fullH / 2 + fullTop,
						strokePaint);
				break;
			case 9:
				// Four 4x4 dots centred on the third points of the cell; the -2 offset centres
				// each dot. For fullW=40 at fullLeft=0, the first x is 13, so that dot spans 11 to
				// 15.
				n = (int)((double)fullW * 0.33) + fullLeft;
				int n2 = (int)((double)fullH * 0.33) + fullTop;
				int n3 = -2;
				g.drawRect(n + n3, n2 + n3, 4, 4, fillPaint);
				n = (int)((double)fullW * 0.66) + fullLeft;
				g.drawRect(n + n3, n2 + n3, 4, 4, fillPaint);
				n = (int)((double)fullW * 0.33) + fullLeft;
				n2 = (int)((double)fullH * 0.66) + fullTop;
				g.drawRect(n + n3, n2 + n3, 4, 4, fillPaint);
				n = (int)((double)fullW * 0.66) + fullLeft;
				g.drawRect(n + n3, n2 + n3, 4, 4, fillPaint);
				break;
			default:
				g.drawRect(left, top, w, h, fillPaint);
				break;
			}
		}
	}

	public void paintPressed(Renderer g, int left, int top, int w, int h, int symbolIndex,
			Bitmap2 symbols)
	{
		// Only the glyph branch reads pressed, so shapes 4 and 1 look the same when pressed.
		pressed = true;
		paintShape(g, left, top, w, h, symbolIndex, symbols);
		pressed = false;
	}

	public final void setLabelText(String letters)
	{
		// Makes one single-character label per letter, reusing buffer[0] each time. Label i
		// matches the char that buildText returns for letter index i.
		chars = new char[letters.length()];
		labels = new String[letters.length()];
		for(int i = 0; i < chars.length; i++)
		{
			chars[i] = letters.charAt(i);
			buffer[0] = chars[i];
			labels[i] = new String(buffer, 0, 1);
		}
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public SymbolPainter(int shape, String labels)
	{
		this.xPoints = new int[3];
		this.yPoints = new int[3];
		this.xPoints2 = new int[4];
		this.yPoints2 = new int[4];
		this.buffer = new char[20];
		this.pressed = false;
		this.shape = shape;
		this.setLabelText(labels);
	}
}
