/*
 * Callback that receives a row with start and stop values and extra data.
 */
package rowdata;

public interface RowCallback {

	public void onRow( RowData row, int start, int stop, Object data );

}
