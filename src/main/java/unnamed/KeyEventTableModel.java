/*
 * Read-only two-column table over a Vector of KeyDescriptor rows: column 0 shows the key name
 * prefixed by Pressed or Released, column 1 the descriptor's kind. setRows must be called before
 * the table queries it, since rows starts null.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Vector;

import aten.Macro.ColumnInfo;

import javax.swing.table.AbstractTableModel;

public class KeyEventTableModel extends AbstractTableModel {
	public static final ColumnInfo[] COLUMNS;
	protected SimpleDateFormat timeFormat;
	protected Vector rows;
	boolean showTimes = true;

	/**
	 * Stores the given Vector itself, not a copy, and tells listeners that every row may have
	 * changed.
	 */
	public void setRows(final Vector rows) {
		this.rows = rows;
		this.fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return this.rows.size();
	}

	@Override
	public int getColumnCount() {
		return KeyEventTableModel.COLUMNS.length;
	}

	@Override
	public String getColumnName(final int column) {
		return KeyEventTableModel.COLUMNS[column].name;
	}

	void setShowTimes(final boolean showTimes) {
		this.showTimes = showTimes;
	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		return false;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		Object value = "";
		// Out-of-range rows, and columns other than 0 and 1, give an empty string.
		if (rowIndex < 0 || rowIndex >= this.getRowCount()) {
			return value;
		}
		final KeyDescriptor keyDescriptor = (KeyDescriptor) this.rows.elementAt(rowIndex);
		switch (columnIndex) {
			case 1: {
				value = new Integer(keyDescriptor.kind);
				break;
			}
			case 0: {
				String prefix = " ";
				// Flags 32769 and 32770 pick the prefix; any other value gives a single space.
				if (keyDescriptor.flags == 32769) {
					prefix = "Pressed ";
				} else if (keyDescriptor.flags == 32770) {
					prefix = "Released ";
				}
				value = prefix + MacroManager.keyName(keyDescriptor.row);
				break;
			}
		}
		return value;
	}

	static {
		COLUMNS = new ColumnInfo[] { new ColumnInfo("Key", 100, 2), new ColumnInfo("Time Interval", 80, 2),
		};
	}
}
