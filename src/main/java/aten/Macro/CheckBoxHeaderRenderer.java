/*
 * Draws a table column header as a check box that is ticked only when every row of that column
 * holds Boolean.TRUE. The state is recomputed from the table's values each time the header is
 * painted. toggleSelected flips the box and returns the new state, so a click handler can apply
 * that value to the rows.
 */
package aten.Macro;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

class CheckBoxHeaderRenderer extends DefaultTableCellRenderer {
	private JCheckBox checkBox;
	private boolean selected;

	CheckBoxHeaderRenderer() {
		checkBox = new JCheckBox();
		selected = false;
	}

	/**
	 * Stops at the first row whose value is not Boolean.TRUE. Example: rows TRUE, TRUE, FALSE fail
	 * on the third row and return false. A table with no rows returns true.
	 */
	private boolean isColumnAllSelected(int col, JTable grid) {
		TableModel model = grid.getModel();
		boolean ok = true;
		for (int i = 0; i < model.getRowCount(); i++) {
			Object value = grid.getValueAt(i, col);
			if ((value instanceof Boolean)
					&& (ok == (((Boolean) value).booleanValue())))
				continue;
			ok = false;
			break;
		}

		return ok;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Derived from the data on every paint, so the header follows edits to individual cells
		// without any extra notification.
		selected = isColumnAllSelected(column, table);
		checkBox.setSelected(selected);

		String str = (String) value;
		checkBox.setText(str);
		checkBox.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		checkBox.setBorderPainted(true);
		checkBox.setHorizontalTextPosition(SwingConstants.RIGHT);
		checkBox.setHorizontalAlignment(SwingConstants.LEFT);
		// An empty table still reads as all selected, so the box is greyed out to make that state
		// inert.
		checkBox.setEnabled(table.getRowCount() > 0);

		return checkBox;
	}

	/**
	 * Flips the check box's state, the computed column state of the last paint, and returns the
	 * new value.
	 */
	public boolean toggleSelected() {
		selected = !checkBox.isSelected();
		checkBox.setSelected(selected);
		return selected;
	}
}
