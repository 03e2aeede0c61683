package app.graphics;

public class KeyInfo {

	// maps a direction letter to its code: U 1, D 2, R 3, anything else 4
	public static int parseDirection(String string) {
		// Upper case only: "u" maps to 4.
		return string.equals("U") ? 1 : string.equals("D") ? 2
				: string.equals("R") ? 3 : 4;
	}
	public int code;
	public int type;
	public int size;
	public String label;

	public int x;

	public int y;
}
