package resids;

/**
 * <p>
 * 本类定义了一系列的静态整型变量，每个变量代表一个字符串资源的 ID。
 * <p>
 */
public abstract class StringIds {
  /**
   * 字符串资源的 ID1。
   */
  public static int stringId1 = 2131886182;
  
  /**
   * 字符串资源的 ID2。
   */
  public static int stringId2 = 2131886199;
  
  /**
   * 字符串资源的 ID3。
   */
  public static int stringId3 = 2131886200;
  
  /**
   * 字符串资源的 ID4。
   */
  public static int stringId4 = 2131886201;
  
  /**
   * 字符串资源的 ID5。
   */
  public static int stringId5 = 2131886202;
  
  /**
   * 字符串资源的 ID6。
   */
  public static int stringId6 = 2131886237;
  
  /**
   * 字符串资源的 ID7。
   */
  public static int stringId7 = 2131886238;
  
  /**
   * 字符串资源的 ID8。
   */
  public static int stringId8 = 2131886310;
  
  /**
   * 字符串资源的 ID9。
   */
  public static int stringId9 = 2131886311;
  
  /**
   * 字符串资源的 ID10。
   */
  public static int stringId10 = 2131886312;
  
  /**
   * 字符串资源的 ID11。
   */
  public static int stringId11 = 2131886313;
  
  /**
   * 字符串资源的 ID12。
   */
  public static int stringId12 = 2131886326;
  
  /**
   * 字符串资源的 ID13。
   */
  public static int stringId13 = 2131886327;
  
  /**
   * 字符串资源的 ID14。
   */
  public static int stringId14 = 2131886332;
  
  /**
   * 字符串资源的 ID15。
   */
  public static int stringId15 = 2131886333;
  
  /**
   * 字符串资源的 ID16。
   */
  public static int stringId16 = 2131886341;
  
  /**
   * 字符串资源的 ID17。
   */
  public static int stringId17 = 2131886348;
  
  /**
   * 字符串资源的 ID18。
   */
  public static int stringId18 = 2131886349;
  
  /**
   * 字符串资源的 ID19。
   */
  public static int stringId19 = 2131886350;
  
  /**
   * 字符串资源的 ID20。
   */
  public static int stringId20 = 2131886351;
  
  /**
   * 字符串资源的 ID21。
   */
  public static int stringId21 = 2131886352;
  
  /**
   * 字符串资源的 ID22。
   */
  public static int stringId22 = 2131886386;
  
  /**
   * 字符串资源的 ID23。
   */
  public static int stringId23 = 2131886412;
}
