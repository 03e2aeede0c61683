/*
 * Callback taking two ints, passed to Renderer.forEachPoint.
 */
package app.graphics;

public interface PointHandler {
    public void handle(int i, int i2);
}
