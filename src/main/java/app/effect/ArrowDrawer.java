/*
 * Draws an arrow as two filled rectangles in a frame rotated by 45.0 about x, y: a half-width bar
 * below that point and a transposed bar above it, then resets the transform.
 */
package app.effect;

import app.graphics.Canvas2;
import app.graphics.Renderer;

public abstract class ArrowDrawer {
  public static void drawArrow(
    Renderer context,
    int x, int y, int width, int height,
    boolean isFlipped, Canvas2 brush
  ) {
    int x0, y0;

    context.begin();
    context.rotate(45.0, x, y);

    x0 = width / 2;
    y0 = height;
    context.drawRect(x - x0, y, x0, y0, brush);

    x0 = height;
    y0 = width;
    context.drawRect(x - x0, y - y0, x0, y0, brush);
    context.reset();
  }
}
