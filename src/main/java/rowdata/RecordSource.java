package rowdata;

import app.advert.AppHost;
import app.advert.ColorName;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.hangman.ui.Component;
import app.screen.ScreenHolder;
import ui.scroll.ListScrollView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A scrolling table of RowData under a header row that stays on top. Columns come from a
 * RecordLayout; a tap on a header sorts by that column (a second tap reverses the order), a tap
 * on a cell of a column with a FieldBinding calls its callback with the cell's value, and a tap
 * on any other cell checks or unchecks the row. Columns that do not fit the width are left out
 * in the layout's selected order. Item 0 of the list is the header, so data row r is item r + 1.
 */
public class RecordSource extends ListScrollView {
	protected int rowHeight;
	private RecordLayout layout;
	private RowData[] rows;
	private boolean[] hidden;
	private boolean[] dropped;
	private int[] widths;
	private int columnCount = 1;
	private int sortColumn = -1;
	private boolean ascending = true;
	private final ArrayList checked = new ArrayList();
	private RowData selected;
	private final Canvas2 textPaint, headerPaint, fillPaint;
	private final int padding;

	public RecordSource( Component parent ) {
		super( parent );
		setInverted( true );
		padding = AppHost.instance.getDisplay().scale( 4 );
		textPaint = AppHost.instance.createPaint();
		textPaint.setColor( ColorName.TEXT );
		textPaint.setVerticalAlign( Placement.CENTER );
		headerPaint = AppHost.instance.createPaint();
		headerPaint.setColor( ColorName.TEXT );
		headerPaint.setVerticalAlign( Placement.CENTER );
		headerPaint.setBold( true );
		fillPaint = AppHost.instance.createPaint();
		fillPaint.setPaintStyle( PaintStyle.FILL );
	}

	/**
	 * Adds a column to a list for a RecordLayout. A null label takes the text of the id, which is
	 * a string id; chars fixes the width in characters (0 measures the contents).
	 */
	public static void addColumn( ArrayList list, int id, Placement placement, String label, int chars ) {
		ColumnDef column = new ColumnDef( id, placement );
		column.setLabel( label != null ? label : AppHost.instance.getString( id ) );
		column.setType( chars );
		list.add( column );
	}

	/**
	 * The fewest columns kept when columns are left out to fit the width.
	 */
	public void setColumnCount( int count ) {
		columnCount = count;
	}

	public void setLayout( RecordLayout layout ) {
		this.layout = layout;
		hidden = new boolean[ layout.getColumnCount() ];
		sortColumn = -1;
		refresh();
	}

	public RecordLayout getLayout() {
		return layout;
	}

	/**
	 * The array is sorted in place by the current sort column, so callers that keep it can index
	 * it with the table's row indexes. The selection is cleared.
	 */
	public void setRows( RowData[] rows ) {
		this.rows = rows;
		clearSelection();
		sortRows();
		relayout();
		refresh();
	}

	public ColumnDef getColumn( int key ) {
		int column = layout.findColumn( key );
		return column < 0 ? null : layout.getColumns()[ column ];
	}

	public void setColumnVisible( int key, boolean visible ) {
		int column = layout.findColumn( key );
		if ( column >= 0 ) {
			hidden[ column ] = !visible;
		}
		refresh();
	}

	public void setColumnsHidden( int[] keys, boolean hide ) {
		for ( int i = 0; i < keys.length; i++ ) {
			setColumnVisible( keys[ i ], !hide );
		}
	}

	/**
	 * Sorts by the column with the key; an unknown key leaves the order as it is.
	 */
	public void sortBy( int key, boolean ascending ) {
		int column = layout.findColumn( key );
		if ( column < 0 ) {
			return;
		}
		sortColumn = column;
		this.ascending = ascending;
		sortRows();
		refresh();
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public boolean isAscending() {
		return ascending;
	}

	private void sortRows() {
		if ( rows != null && sortColumn >= 0 ) {
			Arrays.sort( rows );
		}
	}

	/**
	 * The row checked last, or -1 when none is checked.
	 */
	public int getSelectedIndex() {
		return indexOf( selected );
	}

	public void selectRow( int index ) {
		if ( index < 0 || rows == null || index >= rows.length ) {
			return;
		}
		if ( !checked.contains( rows[ index ] ) ) {
			checked.add( rows[ index ] );
		}
		selected = rows[ index ];
	}

	public void deselectRow( int index ) {
		if ( index < 0 || rows == null || index >= rows.length ) {
			return;
		}
		checked.remove( rows[ index ] );
		if ( selected == rows[ index ] ) {
			selected = checked.isEmpty() ? null : (RowData) checked.get( checked.size() - 1 );
		}
	}

	public void clearSelection() {
		checked.clear();
		selected = null;
	}

	public boolean isChecked( int index ) {
		return rows != null && index >= 0 && index < rows.length && checked.contains( rows[ index ] );
	}

	public boolean isMultiSelect() {
		return checked.size() > 1;
	}

	public void scrollToRow( int index ) {
		scrollToItem( index + 1 );
	}

	private int indexOf( RowData row ) {
		if ( row != null && rows != null ) {
			for ( int i = 0; i < rows.length; i++ ) {
				if ( rows[ i ] == row ) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Measures the columns again before the next draw.
	 */
	@Override
	public void refresh() {
		if ( itemSize > 0 ) {
			super.refresh();
		}
		widths = null;
	}

	@Override
	protected int getItemCount() {
		return rows == null ? 1 : rows.length + 1;
	}

	@Override
	public void onSizeChanged( int w, int h ) {
		super.onSizeChanged( w, h );
		rowHeight = getItemSize();
		textPaint.setFontSize( rowHeight * 2 / 5 );
		headerPaint.setFontSize( rowHeight * 2 / 5 );
		widths = null;
	}

	/**
	 * Column widths from the labels and values (or the fixed character counts), then columns are
	 * left out in the layout's selected order until the rest fit, and the spare width is shared.
	 */
	private void measureColumns() {
		ColumnDef[] columns = layout.getColumns();
		widths = new int[ columns.length ];
		dropped = new boolean[ columns.length ];
		int total = 0, shown = 0;
		for ( int c = 0; c < columns.length; c++ ) {
			if ( hidden[ c ] ) {
				continue;
			}
			int w = headerPaint.getTextWidth( columns[ c ].label );
			if ( columns[ c ].chars > 0 ) {
				char[] sample = new char[ columns[ c ].chars ];
				Arrays.fill( sample, 'M' );
				w = Math.max( w, textPaint.getTextWidth( new String( sample ) ) );
			} else if ( layout.getBindings() != null && layout.getBindings()[ c ] != null ) {
				w = Math.max( w, rowHeight );
			} else if ( rows != null ) {
				for ( int r = 0; r < rows.length; r++ ) {
					Object label = rows[ r ] != null && c < rows[ r ].getLabels().size() ? rows[ r ].getLabels().get( c ) : null;
					if ( label != null ) {
						w = Math.max( w, textPaint.getTextWidth( label.toString() ) );
					}
				}
			}
			widths[ c ] = w + 2 * padding;
			total += widths[ c ];
			shown++;
		}
		int[] order = layout.getSelected();
		for ( int i = 0; order != null && i < order.length && total > width && shown > columnCount; i++ ) {
			int c = order[ i ];
			if ( !hidden[ c ] && !dropped[ c ] ) {
				dropped[ c ] = true;
				total -= widths[ c ];
				shown--;
			}
		}
		int x = 0;
		for ( int c = 0; c < columns.length; c++ ) {
			if ( !hidden[ c ] && !dropped[ c ] ) {
				if ( total < width ) {
					widths[ c ] += ( width - total ) / shown;
				}
				columns[ c ].setPosition( x );
				x += widths[ c ];
			}
		}
	}

	private boolean isShown( int c ) {
		return !hidden[ c ] && !dropped[ c ];
	}

	@Override
	protected void drawItem( Renderer g, int item, int y ) {
		if ( layout == null ) {
			return;
		}
		if ( widths == null ) {
			measureColumns();
		}
		drawRow( g, item, y );
	}

	/**
	 * Row 0 is the header; row r above 0 draws rows[r - 1], shaded while it is checked.
	 */
	protected void drawRow( Renderer g, int row, int y ) {
		ColumnDef[] columns = layout.getColumns();
		RowData data = row == 0 ? null : rows[ row - 1 ];
		fillPaint.setColor( row == 0 ? ColorName.HEADER_BACKGROUND : checked.contains( data ) ? ColorName.SELECTED_CELL : ColorName.LIST_BACKGROUND );
		g.drawRect( left, y, width, rowHeight, fillPaint );
		if ( row > 0 && data == null ) {
			return;
		}
		FieldBinding[] bindings = layout.getBindings();
		for ( int c = 0; c < columns.length; c++ ) {
			if ( !isShown( c ) ) {
				continue;
			}
			int x = left + columns[ c ].position;
			if ( data != null && bindings != null && bindings[ c ] != null ) {
				FieldBinding binding = bindings[ c ];
				int size = rowHeight * 3 / 4;
				if ( binding.getValue() == null ) {
					binding.setValue( AppHost.instance.loadImageFile( binding.getName(), size, size ) );
				}
				if ( binding.getValue() != null ) {
					g.drawImageAt( binding.getValue(), x + ( widths[ c ] - size ) / 2, y + ( rowHeight - size ) / 2 );
				}
				continue;
			}
			Object label = data == null ? columns[ c ].label : c < data.getLabels().size() ? data.getLabels().get( c ) : null;
			if ( label == null ) {
				continue;
			}
			Canvas2 paint = data == null ? headerPaint : textPaint;
			boolean right = columns[ c ].type == Placement.RIGHT;
			paint.setHorizontalAlign( right ? Placement.RIGHT : Placement.LEFT );
			g.clipRect( x, y, widths[ c ], rowHeight );
			g.drawText( label.toString(), right ? x + widths[ c ] - padding : x + padding, y + rowHeight / 2, paint );
			g.end();
		}
	}

	@Override
	public void placeItem( int item, int x, int y ) {
		onCellClicked( x, y, item );
	}

	/**
	 * x and y are within the row; row 0 is the header.
	 */
	public void onCellClicked( int x, int y, int row ) {
		if ( layout == null || widths == null ) {
			return;
		}
		ColumnDef[] columns = layout.getColumns();
		int column = -1;
		for ( int c = 0; c < columns.length; c++ ) {
			if ( isShown( c ) && x >= columns[ c ].position && x < columns[ c ].position + widths[ c ] ) {
				column = c;
			}
		}
		int index = row - 1;
		FieldBinding[] bindings = layout.getBindings();
		if ( row == 0 ) {
			if ( column >= 0 ) {
				sortBy( columns[ column ].key, column == sortColumn ? !ascending : true );
			}
		} else if ( rows[ index ] == null ) {
			return;
		} else if ( column >= 0 && bindings != null && bindings[ column ] != null && bindings[ column ].callback != null ) {
			bindings[ column ].callback.onRow( rows[ index ], index, column, rows[ index ].getValues().get( column ) );
		} else if ( isChecked( index ) ) {
			deselectRow( index );
		} else {
			selectRow( index );
		}
		ScreenHolder.instance.dispatchTouchTarget( this );
	}
}
