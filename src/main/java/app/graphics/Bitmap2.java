/*
 * Pixel bitmap that is also a Renderer, with size and pixel access.
 */
package app.graphics;

public interface Bitmap2 extends Renderer {
    public void clear();

    public int[] getPixels();

    public void drawTo(Bitmap2 bitmap, boolean z);

    public int getHeight();

    public int getWidth();

    public void update();
}
