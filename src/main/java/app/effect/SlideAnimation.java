/*
 * Moves a component's bounds from a start rectangle to a target rectangle in linear steps on a
 * repeating timer. It also acts as the game screen's tick listener, painting the moving view and
 * ignoring pointer input. start captures both rectangles and registers the listener, and each
 * execute interpolates and requests a frame. Once past totalTicks, execute cancels the timer,
 * passes the chained flag to the view as an AnimatedComponent, calls its finish hook and clears
 * the listener. The two-view constructor starts from the view's own bounds; the three-view one
 * starts from another component's bounds and sets chained.
 */
package app.effect;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.graphics.Renderer;
import app.hangman.ui.Component;
import app.input.PointerLayer;
import app.screen.ScreenHolder;

public class SlideAnimation implements PointerLayer, AdTask {
  private Component view, startView, targetView;
  private CancelableTask ticker;
  private boolean chained;

  /**
   * The initial bounds of the animation.
   */

  private int startLeft, startTop, startRight, startBottom;

  /**
   * The final bounds of the animation.
   */

  private int endLeft, endTop, endRight, endBottom;
  private int totalTicks, tickInterval, tickCount;

  public SlideAnimation(
    Component view, Component targetView,
    int delay, int totalTicks
  ) {
    this.view = view;
    startView = view;
    this.targetView = targetView;
    tickInterval = delay;
    this.totalTicks = totalTicks;
    chained = false;
  }

  @Override
  public void paint(Renderer ctx) {
    view.draw(ctx);
  }

  @Override
  public void pointerPressed(int x, int y) {}

  @Override
  public void pointerReleased(int x, int y) {}

  public void start() {
    // Bounds are read after scheduling but before any tick can interpolate, because execute relies
    // on all eight values and tickCount.
    ticker = AppHost.instance.scheduleRepeating(this, tickInterval, true);
    startLeft = startView.left;
    startTop = startView.top;
    startRight = startView.left + startView.width;
    startBottom = startView.top + startView.height;

    endLeft = targetView.left;
    endTop = targetView.top;
    endRight = targetView.left + targetView.width;
    endBottom = targetView.top + targetView.height;
    tickCount = 1;

    // The chained form starts from another component's bounds, so the view is first snapped there;
    // otherwise it is already at its start.
    if (chained) {
      view.setRightBottom(startRight, startBottom);
      view.setLeftTop(startLeft, startTop);
    }

    ScreenHolder.instance.getGameScreen().setTickListener(this);
  }

  @Override
  public void execute() {
    int newLeft, newTop, newRight, newBottom;

    // The finishing step runs on the tick after tickCount reaches totalTicks, so the last
    // interpolating tick has already placed the view exactly on the target.
    if (tickCount > totalTicks) {
      ticker.cancel();
      ((AnimatedComponent) view).setChained(chained);

      ((AnimatedComponent) view).onSlideFinished();
      ScreenHolder.instance.getGameScreen().setTickListener(null);
      ScreenHolder.instance.finishFrame();
      return;
    }

    // Left and top advance from the start, while right and bottom close in from the end; both hit
    // the target at tickCount == totalTicks, which must be nonzero. Example: startLeft 0, endLeft
    // 100, totalTicks 4, tick 1 gives 25; startRight 50, endRight 150 gives 150 - 100 * 3 / 4 =
    // 75.
    newLeft = startLeft + (endLeft - startLeft) * tickCount / totalTicks;
    newTop = startTop + (endTop - startTop) * tickCount / totalTicks;
    newRight = endRight + (startRight - endRight)
      * (totalTicks - tickCount)
      / totalTicks;
    newBottom = endBottom + (startBottom - endBottom)
      * (totalTicks - tickCount)
      / totalTicks;

    view.setRightBottom(newRight, newBottom);
    view.setLeftTop(newLeft, newTop);
    ++tickCount;
    ScreenHolder.instance.finishFrame();
  }

  public SlideAnimation(
    Component view, Component startView, Component targetView,
    int delay, int totalTicks
  ) {
    this.view = view;
    this.startView = startView;
    this.targetView = targetView;
    tickInterval = delay;
    this.totalTicks = totalTicks;
    chained = true;
  }
}
