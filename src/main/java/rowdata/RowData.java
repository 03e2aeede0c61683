package rowdata;

import app.book.EventListener;

import java.util.ArrayList;

/**
 * A row of labels and values, one per column of the source's layout,
 * sortable by the source's sort column.
 */
public class RowData implements Comparable, EventListener {
	
	public RowData( RecordSource btable ) {
		this.source = btable;
		// The layout is read once here, and every column lookup uses it.
		this.layout = source.getLayout();
		labels = new ArrayList();
		values = new ArrayList();
		
		// pre-fill labels and values, one entry per column
		for ( int i = 0; i < layout.getColumnCount(); i++ ) {
			// The lists are filled with nulls so set(pos, ...) has a slot at every column index.
			// ArrayList.set throws past the list's size.
			labels.add( null );
			values.add( null );
		}
	}

	public ArrayList getValues() {
		return values;
	}
	
	public final ArrayList getLabels() {
		return labels;
	}
	
    @Override
    public void onEvent( int key, String value ) {
		// The same string is stored as both the label and the value.
		int pos = layout.findColumn( key );
		if ( pos == -1 ) {
			return;			// key is not a column of this layout
		}
    	labels.set( pos, value );
    	values.set( pos, value );
    }
	
    /**
     * Stores a label and its value in the column with the given key.
     */
    @Override
    public void onEventData( int key, String label, Object object ) {
		int pos = layout.findColumn( key );
		if ( pos == -1 ) {
			return;			// key is not a column of this layout
		}
    	labels.set( pos, label );
    	values.set( pos, object );
    }
    
    /**
     * Compares the values in the source's sort column; missing values sort first when ascending.
     */
	public int compareRows( RowData that ) {
		
		int thisCount = values.size();
		int sc   =  source.getSortColumn();
		// A sort column past the end of a row counts as a missing value. Values in that column
		// must be comparable with each other.
		Comparable first = sc >= thisCount ? null : (Comparable) values.get(source.getSortColumn());
			
		int thatcount = that.values.size();
		Comparable second = source.getSortColumn() >= thatcount ? null : (Comparable) that.values.get(source.getSortColumn());

        // Two missing values are equal. A missing value sorts first when ascending and last when
        // descending.
        if (first == null) {
            if (second == null) {
                return 0;    // equal
            } else {
                return source.isAscending() ? -1 : 1;
            }
        }
        if (second == null) {
        	return source.isAscending() ? 1 : -1;
        }
        // Descending swaps the operands instead of negating the result, so a compareTo returning
        // Integer.MIN_VALUE cannot overflow.
        return source.isAscending() ? first.compareTo(second) : second.compareTo(first);
	}

	@Override
	public int compareTo( Object object ) {
		// Any object that is not a RowData fails the cast with a ClassCastException.
		return compareRows( (RowData) object );
	}
	
	private RecordLayout layout;
	private ArrayList values, labels;
	private RecordSource source;
}
