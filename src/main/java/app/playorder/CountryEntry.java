/*
 * Pairs a country cell with its row in the pack's play orders.
 */
package app.playorder;

import app.util.GridCell;

public class CountryEntry {
	public GridCell country;
	public int index;
}
