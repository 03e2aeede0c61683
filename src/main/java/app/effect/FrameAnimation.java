/*
 * Plays a numbered image sequence at several positions, each block offset in time, and repeats it
 * a set number of times. loadFrames must run before start, since draw reads the block arrays and
 * frames it fills. start schedules repeating ticks on the app host, and each execute advances
 * frameIndex and requests a frame. draw paints each block's current frame, then restarts or stops
 * once every block has passed its last frame.
 */
package app.effect;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.graphics.Bitmap2;
import app.graphics.Renderer;
import app.screen.ScreenHolder;

public class FrameAnimation implements AdTask {
  private CancelableTask ticker;
  private Bitmap2[] frames;
  private int frameIndex, loopCount, loopsTotal;
  private int[] blockStarts, drawX, drawY;
  private String pathPrefix;
  private int frameTotal, tickInterval;

  public FrameAnimation(
    String basePath, int numFrames, int loopCount,
    int tickLength
  ) {
    pathPrefix = basePath;
    frameTotal = numFrames;
    loopsTotal = loopCount;
    tickInterval = tickLength;
  }

  public boolean isRunning() {
    return ticker != null;
  }

  public void draw(Renderer renderer) {
    int start, finished = 0;

    if (ticker == null)
      return;

    for (int i = 0; i < blockStarts.length; ++i) {
      start = blockStarts[i];

      // Block i shows frame frameIndex - start only while that lies in 0..frameTotal-1; e.g. start
      // 3 and frameTotal 10 show frames while frameIndex is 3 through 12.
      if (frameIndex >= start && frameIndex < frameTotal + start)
        renderer.drawImageAt(frames[frameIndex - start], drawX[i], drawY[i]);
      else if (frameIndex > start)
        ++finished;
    }

    // loopCount starts at 0 and stops only on equality, so the sequence runs loopsTotal + 1 times
    // in all.
    if (finished == blockStarts.length)
      if (loopCount == loopsTotal)
        stop();
      else {
        loopCount++;
        frameIndex = 0;
      }
  }

  public void loadFrames(
    int[] starts, int xs[], int[] ys,
    int width, int height
  ) {
    blockStarts = starts;
    drawX = xs;
    drawY = ys;

    // Loaded frames are reused when their width matches; height is not compared.
    if (frames != null && frames[0].getWidth() == width)
      return;

    frames = new Bitmap2[frameTotal];

    // Names are one-based and padded to two digits: index 0 loads prefix + "01.png", index 8 loads
    // "09.png" and index 9 loads "10.png".
    for (int i = 0; i < frameTotal; ++i)
      frames[i] = AppHost.instance.loadImageFile(
        pathPrefix + (i < 9 ? "0" : "") + (i + 1) + ".png",
        width,
        height
      );
  }

  public void start() {
    if (ticker != null)
      stop();

    loopCount = 0;
    ticker = AppHost.instance.scheduleRepeating(this, tickInterval, true);
    frameIndex = 1;
  }

  public void stop() {
    if (ticker == null)
      return;

    ticker.cancel();
    ticker = null;
  }

  @Override
  public void execute() {
    if (ticker == null)
      return;

    ++frameIndex;
    ScreenHolder.instance.finishFrame();
  }
}
