/*
 * Pairs text with a number parsed from a string at construction; a non-numeric string throws
 * NumberFormatException.
 */
package app.book;

import java.io.Serializable;

public class TitledNumber implements Serializable {
	private String text;
	private int number;

	public TitledNumber(String text, String pos) {
		this.text = text;
		this.number = Integer.parseInt(pos);
	}

	public String getText() {
		return text;
	}

	public int getNumber() {
		return number;
	}

}
