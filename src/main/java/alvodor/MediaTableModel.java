package alvodor;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the virtual media device list.
 *
 * <p>Exposes three columns: Write Mode (checkbox), Device Type (ISO/Folder),
 * and Device Name/Path. Backed by the {@link VirtualMediaDialog}'s media list.</p>
 */
class MediaTableModel extends AbstractTableModel {
	/** The parent dialog containing the media list. */
	final VirtualMediaDialog dialog;

	/**
	 * Constructs the table model.
	 *
	 * @param dia the parent virtual media dialog
	 */
	MediaTableModel(VirtualMediaDialog dia) {
		// The model holds no rows of its own; every call reads the dialog's current mediaList.
		this.dialog = dia;
	}

	/** {@inheritDoc} */
	public int getColumnCount() {
		return dialog.columnNames.length;
	}

	/** {@inheritDoc} */
	@Override
	public String getColumnName(int col) {
		return dialog.columnNames[col];
	}

	/** {@inheritDoc} */
	@Override
	public void setValueAt(Object aValue, int row, int col) {
		// Only column 0 changes anything; any edit there toggles size between 0 and 1, and the
		// value passed in is not used.
		Slot item = (Slot) dialog.mediaList.get(row);

		if (item != null) {
			if (col == 0) {
					if (item.size == 1) {
						item.size = 0;
					} else {
						item.size = 1;
					}
			}
		}
	}

	/** {@inheritDoc} */
	public Object getValueAt(int row, int col) {
		Object result = null;
		Slot item = (Slot) dialog.mediaList.get(row);

		if (col == 1) {
			// item.index must be a valid index into deviceTypeLabels, which has two entries.
			result = dialog.deviceTypeLabels[item.index];
		} else if (col == 2) {
			result = item.label;
		} else if (col == 0) {
			int size = item.size;
			if (!item.enabled) {
				// A disabled slot reports -1 in the write column, a third state apart from 0 and
				// 1.
				size = -1;
			}

			result = Integer.valueOf(size);
		} else {
			result = "test";
		}

		return result;
	}

	/** {@inheritDoc} */
	public int getRowCount() {
		return dialog.mediaList.size();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isCellEditable(int row, int col) {
		boolean result = false;
		Slot item = (Slot) dialog.mediaList.get(row);

		// The write checkbox can be edited only for slots whose enabled flag is set.
		if (col == 0 && item.enabled) {
			result = true;
		}

		return result;
	}
}
