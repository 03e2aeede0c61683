/*
 * Forwards characters from the screen renderer, which takes this router as its listener on
 * construction, to a single current InputHandler target. The active flag records that the owning
 * screen was shown: switchTarget sets it and calls onShow. clearTarget, onDetach and a received
 * character (when a target is set) clear it and call onHide. The previous target is always
 * released before the new one is attached.
 */
package app.input;

import app.advert.CharReceiver;

import app.screen.ScreenHolder;

public class InputRouter
  implements InputHandler, CharReceiver {

  private ScreenLifecycle owner;

  private boolean active;

  private InputHandler target;

  public final InputHandler getTarget() {
    return target;
  }

  public final boolean isActive() {
    return active;
  }
  
  public InputRouter(ScreenLifecycle owner) {
    this.owner = owner;
    ScreenHolder.instance.getRenderer().setListener(this);
  }
  
  @Override
  public void deleteChar() {
    InputHandler ih = target;
    if (ih == null)
      return;

    target.deleteChar();
  }

  @Override
  public void onDetach() {
    clearTarget();
  }

  @Override
  public void onRelease() {
  }

  @Override
  public void onAttach() {
  }

  @Override
  public void receive(char ch) {
    if (target == null) {
      return;
    }
    if (active) {
      active = false;
      owner.onHide();
    }

    // When another view is the main view the character is dropped, though the hide above has
    // already run.
    if (ScreenHolder.instance.getMainView() != owner)
      return;

    // backspace and delete remove a character, anything else is typed
    if ((ch == '\b') || (ch == '\177'))
      target.deleteChar();
    else
      target.typeChar(ch);
  }

  public void clearTarget() {
    if (active) {
      active = false;
      owner.onHide();
    }
    InputHandler ih = target;
    if (ih != null) {
      ih.onRelease();
      target = null;
    }
  }

  /**
   * Unlike switchTarget, this does not show the owner, and it releases and re-attaches even when
   * handler is already the target; handler must be non-null, since onAttach is called on it.
   */
  public final void setTarget(InputHandler handler)
  {
    InputHandler ih = target;
    if (ih != null) {
      ih.onRelease();
    }

    target = handler;
    handler.onAttach();
  }

  public void switchTarget(InputHandler handler)
  {
    if (!active) {
      active = true;
      owner.onShow();

    }
    if (target != handler)
    {
      if (target != null) {
        target.onRelease();
      }

      handler.onAttach();
      target = handler;
    }
  }

  @Override
  public void typeChar(char ch)
  {
    InputHandler ih = target;
    if (ih == null) {
      return;
    }
    target.typeChar(ch);
  }
}
