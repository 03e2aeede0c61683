/*
 * Mutable integer rectangle given by its top-left corner and size, with a point test.
 */
package app.effect;

public class Rect2 {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect2() {}

    /**
     * The test is half-open: with x 10 and width 5, 14 is inside and 15 is not, and a zero or
     * negative size contains nothing.
     */
    public boolean contains(int a, int b) {
        return a >= x && a < x + width &&
                b >= y && b < y + height;
    }

    public Rect2(int x, int y, int width, int height) {
        super();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
