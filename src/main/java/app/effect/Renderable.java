package app.effect;

import app.graphics.Renderer;

/**
 * Common type for objects that draw themselves through a Renderer.
 */
public interface Renderable {
  /**
   * Render to ctx.
   */

  public void render(Renderer ctx);
}
