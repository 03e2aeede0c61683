/*
 * Three display modes, each mapped to a fixed integer code 0–2.
 */
package app.display;

public enum DisplayMode {
	NORMAL(0),
	DESCRIPTION(1),
	LABEL(2);

	private final int code;

	DisplayMode(final int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}
}
