/*
 * Pairs a weight with a flag saying whether that weight is enabled.
 */
package app.book;

public class Amount {
	public double weight;
	public boolean enabled;
}
