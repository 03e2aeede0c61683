package rowdata;

import app.graphics.Placement;

/**
 * Holds a column's key, placement, position and label.
 */
public class ColumnDef {

    public ColumnDef( int key, Placement type ) {
        this.key = key;
        this.type = type;
    }
    
    public void setPosition( int pos ) {
    	position = pos;
    }
    
    public void setLabel( String label ) {
    	this.label = label;
    }
    
    /**
     * The width of the column in characters; 0 measures its label and values instead.
     */
    public void setType( int chars ) {
    	this.chars = chars;
    }
    
	/**
	 * RecordLayout matches key directly. position stays 0 until it is set.
	 */
	int key, position, chars;
	Placement type;
	String label;
}
