package app.input;

/**
 * A screen with an on-screen keyboard: InputRouter calls onShow when typing starts on one of its
 * targets and onHide when it ends.
 */
public interface ScreenLifecycle {
  void onShow();

  void onHide();
}
