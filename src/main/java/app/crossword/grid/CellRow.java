/*
 * Serializable fixed-length row of grid cells; construction allocates empty slots only.
 */
package app.crossword.grid;

import java.io.Serializable;

public class CellRow implements Serializable {
	public GridCell[] cells;
	
	public CellRow(int count) {
		cells = new GridCell[count];
	}

}
