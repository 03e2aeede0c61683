/*
 * Callback receiving the page component a committed swipe made current.
 */
package app.ui;

import app.hangman.ui.Component;

public interface PageListener {
  public void onPageSelected(Component zComponent);
}
