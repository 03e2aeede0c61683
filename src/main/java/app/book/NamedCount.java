/*
 * Pairs a label with a counter that starts at zero.
 */
package app.book;

public class NamedCount {
	public String label;
	public int count;

	public NamedCount(String label) {
		this.label = label;
	}
}
