package app.codes;

/**
 * The LOW_ codes run from 537 to 562 and the lettered codes continue from 563 to 572, so all 36
 * values form one unbroken range.
 */
public abstract class MessageCodes {
  /**
   * These fields are not final, so they are not compile-time constants and cannot serve as switch
   * case labels.
   */
  public static int CODE_A = 563;

  public static int CODE_B = 564;

  public static int CODE_C = 565;

  public static int CODE_D = 566;

  public static int CODE_E = 567;

  public static int CODE_F = 568;

  public static int CODE_G = 569;

  public static int CODE_H = 570;

  public static int CODE_I = 571;

  public static int CODE_J = 572;

  public static int CODE_LOW_A = 537;

  public static int CODE_LOW_B = 538;

  public static int CODE_LOW_C = 539;

  public static int CODE_LOW_D = 540;

  public static int CODE_LOW_E = 541;

  public static int CODE_LOW_F = 542;

  public static int CODE_LOW_G = 543;

  public static int CODE_LOW_H = 544;

  public static int CODE_LOW_I = 545;

  public static int CODE_LOW_J = 546;

  public static int CODE_LOW_K = 547;

  public static int CODE_LOW_L = 548;

  public static int CODE_LOW_M = 549;

  public static int CODE_LOW_N = 550;

  public static int CODE_LOW_O = 551;

  public static int CODE_LOW_P = 552;

  public static int CODE_LOW_Q = 553;

  public static int CODE_LOW_R = 554;

  public static int CODE_LOW_S = 555;

  public static int CODE_LOW_T = 556;

  public static int CODE_LOW_U = 557;

  public static int CODE_LOW_V = 558;

  public static int CODE_LOW_W = 559;

  public static int CODE_LOW_X = 560;

  public static int CODE_LOW_Y = 561;

  public static int CODE_LOW_Z = 562;
}
