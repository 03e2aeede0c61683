/*
 * Mutable integer point that can be shifted in place along either axis, measured against another
 * point, and blended toward one.
 */
package app.effect;

public class Point2 {
    public int x;
    public int y;

    public Point2(int a, int b) {
        this.x = a;
        this.y = b;
    }

    public void moveX(int increment) {
        this.x += increment;
    }

    public void translateY(int increment) {
        this.y += increment;
    }

    public double distanceTo(Point2 other) {
        return Math.sqrt(Math.pow(this.x - other.x, 2) + Math.pow(this.y - other.y, 2));
    }

    /**
     * Alpha 0 yields this point and 1 yields other. Coordinates are cast to int, which truncates
     * toward zero, so going from (0,0) to (5,3) at 0.5 gives (2,1).
     */
    public Point2 interpolate(Point2 other, double alpha) {
        double frac = other.x - this.x;
        double vertical = other.y - this.y;
        return new Point2((int) (x + frac * alpha), (int) (y + vertical * alpha));
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    @Override
    public String toString() {
        return "WidgetPoint [x=" + x + ", y=" + y + "]";
    }

    public Point2() {}
}
