package app.screen;

/**
 * <p>
 * Bounds接口定义了用于获取边界参数的方法。
 */
public interface Bounds {
  /**
   * 获取X坐标值。
   * @return X坐标
   */
  int getX();

  /**
   * 获取Y坐标值。
   * @return Y坐标
   */
  int getY();

  /**
   * 获取高度。
   * @return 高度
   */
  int getHeight();

  /**
   * 获取宽度。
   * @return 宽度
   */
  int getWidth();
}
