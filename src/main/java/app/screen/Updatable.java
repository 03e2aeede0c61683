package app.screen;

/**
 * <p>
 * Updatable接口定义了一个用于更新界面元素的方法。
 * 任何实现此接口的类都应该提供一个具体的实现来定义如何更新其界面元素。
 */
public interface Updatable {

  /**
   * 更新界面元素的方法。
   */
  void update();
}
