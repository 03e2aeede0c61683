/*
 * Listener contract for key presses and releases, numeric codes, and hide, cancel and clear
 * events.
 */
package app.input;

public abstract interface KeyboardListener {
  public abstract void onKeyRelease(char key, boolean flag);
  
  public abstract void onKeyPress(char key, boolean flag);
  
  public abstract void onCode(int code);
  
  public abstract void onHide();
  
  public abstract void onCancel();
  
  public abstract void onClear();
}
