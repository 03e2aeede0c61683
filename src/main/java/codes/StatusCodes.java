package codes;

public abstract class StatusCodes {
	
	/**
	 * Consecutive values 537 through 558; the fields are mutable statics, not constants, so switch
	 * case labels cannot use them.
	 */
	public static int CODE_A = 537;
	public static int CODE_B = 538;
	public static int CODE_C = 539;
	public static int CODE_D = 540;
	public static int CODE_E = 541;
	public static int CODE_F = 542;
	public static int CODE_G = 543;
	public static int CODE_H = 544;
	public static int CODE_I = 545;
	public static int CODE_J = 546;
	public static int CODE_K = 547;
	public static int CODE_L = 548;
	public static int CODE_M = 549;
	public static int CODE_N = 550;
	public static int CODE_O = 551;
	public static int CODE_P = 552;
	public static int CODE_Q = 553;
	public static int CODE_R = 554;
	public static int CODE_S = 555;
	public static int CODE_T = 556;
	public static int CODE_U = 557;
	public static int CODE_V = 558;
}
