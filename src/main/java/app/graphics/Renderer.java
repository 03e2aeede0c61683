/*
 * Drawing operations a renderer offers: plain, outlined and justified text, rectangles, ovals,
 * lines, images and sprites, clipping, rotation and alpha, plus the Canvas2 whose state styles the
 * output. AbstractRenderer builds its text layout, outline, dash and tiling helpers from the
 * primitive calls here. drawTiledImage relies on clipRect being closed by end.
 */
package app.graphics;

public interface Renderer {
    public void drawText(String str, int i, int i2, Canvas2 canvas);

    public void begin();

    public void drawRoundedRect(int i, int i2, int i3, int i4, int i5, int i6);

    public void drawImage(Bitmap2 bitmap2, int i, int i2, int i3, int i4);

    public void drawRectF(float f, float f2, float f3, float f4, Canvas2 canvas);

    /**
     * Takes the text, a centre x and y, spacing between letters, the gap for spaces and hyphens,
     * the canvas for letters, and a second canvas whose colour carries the colour cycle in
     * justified mode.
     */
    public void drawJustifiedText(String str, int i, int i2, int i3, int i4, Canvas2 canvas, Canvas2 altCanvas);

    public void drawLine(int i, int i2, int i3, int i4);

    public void drawString(String str, int i, int i2);

    public Canvas2 getCanvas();

    public void end();

    public void setJustified(boolean z);

    /**
     * Uses getCanvas for colours and draws through drawPlainText, unlike drawOutlinedText, which
     * takes its canvas.
     */
    public void drawOutlinedString(String str, int i, int i2);

    public void clipRect(int i, int i2, int i3, int i4);

    public void setCanvas(Canvas2 canvas2);

    public void drawSprite(Bitmap2 bitmap2, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8);

    public void drawOval(int i, int i2, int i3, int i4, int i5, int i6);

    public void fillRect(int i, int i2, int i3, int i4, Canvas2 canvas);

    public void drawGradientBox(int i, int i2, int i3, int i4, int i5, int i6, Canvas2 canvas);

    public void drawVerticalDashes(int i, int i2, int i3, int i4, int i5, Canvas2 canvas);

    public void rotate(double v, double v3, double v5);

    public void applyStyle(Canvas2 canvas);

    public void fillRectangle(int i, int i2, int i3, int i4);

    public void reset();

    public void drawHorizontalDashes(int i, int i2, int i3, int i4, int i5, Canvas2 canvas);

    public void forEachPoint(PointHandler pointHandler, Canvas2 canvas);

    public void bindCanvas(Canvas2 canvas);

    public void drawOutlinedText(String str, int i, int i2, Canvas2 canvas);

    public void drawImageAt(Bitmap2 bitmap2, int i, int i2);

    public void setAlpha(double v);

    public void drawRect(int i, int i2, int i3, int i4, Canvas2 canvas);

    public void drawTiledImage(Bitmap2 bitmap2, int i, int i2, int i3, int i4, Canvas2 canvas);

    public void setImages(Bitmap2[] bitmaps);

    public void setColors(Color[] colors);

    public void drawRoundedRectF(float f, float f2, float f3, float f4, float f5, float f6, Canvas2 canvas);

    public void drawPlainText(String str, int i, int i2);
}
