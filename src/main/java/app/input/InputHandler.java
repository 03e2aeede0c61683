/*
 * Input target contract: typed or deleted characters plus attach, release and detach notices.
 */
package app.input;

public abstract interface InputHandler {
  public abstract void typeChar(char ch);
  
  public abstract void deleteChar();
  
  public abstract void onAttach();
  
  public abstract void onRelease();
  
  public abstract void onDetach();
}
