/*
 * Drawing state a canvas holds, including colour, font size, style and name, bold, underline,
 * alignment, outline and shadow colours, paint and line style, line width, antialiasing and
 * clipping, plus text measurement. AbstractCanvas keeps most of this in fields and caches
 * getTextWidth results. AbstractRenderer reads alignment, font size and colours from it to
 * position and draw text.
 */
package app.graphics;

public interface Canvas2 {
    public void setColor(Color color);

    public void setFontStyle(FontStyle fontStyle);

    public void setAntialias(boolean z);

    public LineStyle getLineStyle();

    public PaintStyle getPaintStyle();

    public void flush();

    public Placement getVerticalAlign();

    public void setLineWidth(int i);

    public int getTextWidth(String str);

    public void setShadowColor(Color color);

    public void drawGradientRect(Color color1, int v11, int v12, Color color2, int v21, int v22);

    public void setClipEnabled(boolean z);

    public void setFontSize(int i);

    public void setVerticalAlign(Placement placement);

    public void setOutlineColor(Color color);

    public void setLineStyle(LineStyle lineStyle);

    public void setPaintStyle(PaintStyle paintStyle);

    public boolean isAntialias();

    public void setBold(boolean z);

    public void setHorizontalAlign(Placement placement);

    public Color getOutlineColor();

    public void setFontName(String str);

    public boolean isBold();

    public FontStyle getFontStyle();

    public int getFontSize();

    public void setUnderline(boolean z);

    public boolean isUnderline();

    public Placement getHorizontalAlign();

    public Color getShadowColor();

    public Color getColor();

    public int getLineWidth();
}
