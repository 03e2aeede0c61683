/*
 * Pairs a name with a RowCallback and a settable bitmap value; the index starts at -1.
 */
package rowdata;

import app.graphics.Bitmap2;

public class FieldBinding {
	
	public FieldBinding( String name, RowCallback callback ) {
		this.name = name;
		this.callback = callback;
	}

	public String getName() {
		return name;
	}
	
	public void setValue( Bitmap2 value ) {
		this.value = value;
	}
	
	public Bitmap2 getValue() {
		return value;
	}

	Bitmap2 value;
	RowCallback callback;
	String name;
	int index = -1;
}
