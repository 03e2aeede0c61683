/*
 * Single callback that draws onto a view, given elapsed ticks and noise.
 */
package app.effect;

import app.hangman.ui.ImageView2;

public interface Painter {
  public void drawAt(ImageView2 view, int elapsedTicks, int noise);
}
