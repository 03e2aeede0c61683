package app.input;

import app.graphics.Renderer;

/**
 * A layer drawn over the screen that gets the pointer presses and releases while it is set.
 */
public interface PointerLayer {
  void paint(Renderer renderer);

  void pointerPressed(int x, int y);

  void pointerReleased(int x, int y);
}
