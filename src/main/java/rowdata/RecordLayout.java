/*
 * Keeps a layout's columns in a fixed array, finds a column's position by key, and maps keys to
 * positions for bindings and for a selected-column list.
 */
package rowdata;

import app.advert.ColorName;
import app.graphics.Color;

import java.util.ArrayList;

public class RecordLayout {

	public RecordLayout( ArrayList fields ) {
		// The list's order becomes the column order that findColumn searches.
		this.columns = (ColumnDef[]) fields.toArray( new ColumnDef[0] );
	}
	
	public int getColumnCount() {
		return columns.length;
	}
	
	public FieldBinding[] getBindings() {
		return bindings;
	}
	
	/**
	 * A linear search in which the first column with the key wins; -1 means no match.
	 */
	public int findColumn( int key ) {
		for ( int k = 0; k < columns.length; k++ ) {
			if ( key == columns[ k ].key ) {
				return k;
			}
		}
		return -1;
	}

	public void setBinding( int key, FieldBinding checkBox ) {
		// Allocated on first use with one slot per column, so getBindings returns null until then;
		// keys that match no column are ignored.
		if ( bindings == null ) {
			bindings = new FieldBinding[columns.length];
		}
		int column = findColumn( key );
		if ( column >= 0 ) {
			bindings[ column ] = checkBox;
		}
	}
	
	public ColumnDef[] getColumns() {
		return columns;
	}
	
	public int[] getSelected() {
		return selected;
	}
	
	public final Color getFormat() {
		return format;
	}
	
	/**
	 * Keys become column positions in the order given, and keys that match no column are dropped:
	 * with column keys 10, 20, 30, compact 30, 99, 10 yields 2, 0.
	 */
	public void selectColumns( int[] compact ) {
		ArrayList hits = new ArrayList();
		for ( int i = 0; i < compact.length; i++ ) {
			for ( int j = 0; j < columns.length; j++ ) {
				if ( compact[ i ] == columns[ j ].key ) {
					hits.add( Integer.valueOf( j ) );
					break;
				}
			}
		}
		selected = new int[ hits.size() ];
		for ( int i = 0; i < hits.size(); i++ ) {
			selected[ i ] = ((Integer) hits.get(i)).intValue();
		}
	}
	
	Color format = ColorName.DEFAULT;
	private ColumnDef[] columns;
	private FieldBinding[] bindings;
	private int[] selected;
}
