/*
 * Holds a content item's label, subtitle, numeric code and a runtime state number. The yes/no
 * queries each test that state against fixed values, and subclasses can override the ones that
 * return constants. writeTo and readFrom move the persistent fields through a ByteStream in one
 * fixed order.
 */
package app.book;

import app.settings.ByteStream;
import java.io.Serializable;

public class ContentItem implements Serializable {
	protected String label;
	/**
	 * Transient and never passed to writeTo, so the state is lost on either kind of serialization
	 * and must be set again with setState.
	 */
	private transient int state2;
	protected String subtitle;
	private int code;

	public String getAlternateName() {
		return null;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDisplayLabel() {
		return label;
	}

	public final int getCode() {
		return code;
	}

	public void setState(int state) {
		this.state2 = state;
	}

	public final void setIdentity(int code, String subtitle) {
		this.code = code;
		this.subtitle = subtitle;
	}

	public boolean isFeatured() {
		return false;
	}

	/**
	 * Whether the game plays its language's alternate mode (CharTypes.hasModes); a plain item
	 * does not.
	 */
	public boolean isAlternate() {
		return false;
	}

	/**
	 * States 2 and 3 (a saved game) and 0 (the current game resumed) count as started, and only 2
	 * counts as finished.
	 */
	public boolean isStarted() {
		return state2 == 2 || state2 == 3 || state2 == 0;
	}

	public boolean isFinished() {
		return state2 == 2;
	}

	public boolean isVisible() {
		return state2 == 1;
	}

	public boolean onRefresh() {
		return state2 == 0;
	}

	public boolean markComplete() {
		return state2 == 5;
	}

	/**
	 * Each comma-separated piece is an index to set true, and empty pieces are skipped: "0,,3"
	 * with queNum 4 gives true, false, false, true. An index of queNum or more throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric piece throws NumberFormatException.
	 */
	public boolean[] parseFlags(String boolStr, int queNum) {
		String[] strs = boolStr.split(",");
		boolean[] arr = new boolean[queNum];
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].length() == 0) continue;
			arr[Integer.parseInt(strs[i])] = true;
		}
		return arr;
	}

	/**
	 * The order and count of these writes must match readFrom exactly; the zero ints and the null
	 * string hold fixed places in the layout.
	 */
	public void writeTo(ByteStream out) {
		out.writeInt(0);
		out.writeString(label);
		out.writeInt(code);
		out.writeString(subtitle);
		out.writeString(null);
		out.writeInt(0);
		out.writeInt(0);
	}

	public void readFrom(ByteStream in) {
		// Reads and discards the leading int, which writeTo always writes as 0.
		in.readInt();
		label = in.readString();
		code = in.readInt();
		subtitle = in.readString();
		in.readString();
		in.readInt();
		in.readInt();
	}

}
