package resids;

/**
 * <p>
 * DrawableIds类提供了应用程序中使用的各种绘图资源的ID。
 */
public abstract class DrawableIds {
  
  /**
   * drawable1代表第一个绘图资源的ID。
   */
  public static int drawable1 = 2131230773;
  
  /**
   * drawable2代表第二个绘图资源的ID。
   */
  public static int drawable2 = 2131230774;
  
  /**
   * drawable3代表第三个绘图资源的ID。
   */
  public static int drawable3 = 2131231016;
  
  /**
   * drawable4代表第四个绘图资源的ID。
   */
  public static int drawable4 = 2131231053;
  
  /**
   * drawable5代表第五个绘图资源的ID。
   */
  public static int drawable5 = 2131231055;
  
  /**
   * drawable6代表第六个绘图资源的ID。
   */
  public static int drawable6 = 2131231063;
  
  /**
   * drawable7代表第七个绘图资源的ID。
   */
  public static int drawable7 = 2131231064;
  
  /**
   * drawable8代表第八个绘图资源的ID。
   */
  public static int drawable8 = 2131231065;
  
  /**
   * drawable9代表第九个绘图资源的ID。
   */
  public static int drawable9 = 2131231074;
  
  /**
   * drawable10代表第十个绘图资源的ID。
   */
  public static int drawable10 = 2131231075;
  
  /**
   * drawable11代表第十一个绘图资源的ID。
   */
  public static int drawable11 = 2131231077;
  
  /**
   * drawable12代表第十二个绘图资源的ID。
   */
  public static int drawable12 = 2131231099;
}
