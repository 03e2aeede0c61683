package resids;

/**
 * 存储应用程序中样式的ID。
 * 
 * 该类定义了一系列的样式ID常量。
 */
public abstract class StyleIds {
  /**
   * 第一个样式的ID。
   */
  public static int styleId1 = 2131952066;
  
  /**
   * 第二个样式的ID。
   */
  public static int styleId2 = 2131952207;
  
  /**
   * 第三个样式的ID。
   */
  public static int styleId3 = 2131952410;
  
  /**
   * 第四个样式的ID。
   */
  public static int styleId4 = 2131952477;
  
  /**
   * 第五个样式的ID。
   */
  public static int styleId5 = 2131952484;
  
  /**
   * 第六个样式的ID。
   */
  public static int styleId6 = 2131952485;
  
  /**
   * 第七个样式的ID。
   */
  public static int styleId7 = 2131952622;
  
  /**
   * 第八个样式的ID。
   */
  public static int styleId8 = 2131952663;
  
  /**
   * 第九个样式的ID。
   */
  public static int styleId9 = 2131952671;
  
  /**
   * 第十个样式的ID。
   */
  public static int styleId10 = 2131952685;
  
  /**
   * 第十一个样式的ID。
   */
  public static int styleId11 = 2131952695;
  
  /**
   * 第十二个样式的ID。
   */
  public static int styleId12 = 2131952696;
  
  /**
   * 第十三个样式的ID。
   */
  public static int styleId13 = 2131952703;
  
  /**
   * 第十四个样式的ID。
   */
  public static int styleId14 = 2131952704;
  
  /**
   * 第十五个样式的ID。
   */
  public static int styleId15 = 2131952763;
  
  /**
   * 第十六个样式的ID。
   */
  public static int styleId16 = 2131952771;
}
