package app.screen;

/**
 * ScreenHolder类用于持有和管理应用程序中的主屏幕实例。
 * 这个类提供了一个静态的方式来获取和设置主屏幕，以便在应用程序的不同部分之间共享屏幕实例。
 * 
 * 注意：这个类是抽象类，意味着它不能被实例化，但可以被继承。
 */
public abstract class ScreenHolder {
  
  /**
   * 存储应用程序的主屏幕实例。
   * 这个实例可以被应用程序中的任何部分访问和修改。
   */
  public static MainScreen instance;
}
