/*
 * Draws a table cell as a single reused checkbox. A Boolean value sets only the checked state. An
 * Integer of -1, 0 or 1 gives disabled and unchecked, enabled and unchecked, or enabled and
 * checked. Any other value leaves whatever state the last cell drawn set.
 */
package com.obterel.javaclient;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class CheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer {

	/**
	 * Shared by all instances and rebuilt with the same 1,2,1,2 insets by each constructor.
	 */
	protected static Border defaultBorder;
	String label;
	
	public CheckBoxTableCellRenderer() {
		super();
		defaultBorder = new EmptyBorder(1, 2, 1, 2);
		setOpaque(true);
		setBorder(defaultBorder);
	}
	
	public CheckBoxTableCellRenderer(String lb) {
		super();
		defaultBorder = new EmptyBorder(1, 2, 1, 2);
		setOpaque(true);
		setBorder(defaultBorder);
		setText(lb);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
	                                               boolean isSelected, boolean hasFocus, int row, int col) {


		if (value instanceof Boolean) {
			setSelected(((Boolean)value).booleanValue() );			
		}
		if (value instanceof Integer) {
			if ( ((Integer)value).intValue() == -1 ) {
				setEnabled(false);				
				setSelected(false);
			}
			else if ( ((Integer)value).intValue() == 0 ) {
				setEnabled(true);				
				setSelected(false);				
			}
			else if ( ((Integer)value).intValue() == 1 ) {
				setEnabled(true);				
				setSelected( true );
			}	
		}
		

		// Selection colours apply only to a selected cell without focus; the focused cell keeps
		// the table colours and shows the focus border instead.
		setBackground(isSelected && !hasFocus ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected && !hasFocus ? table.getSelectionForeground() : table.getForeground());
		setFont(table.getFont());
		setBorder((hasFocus) ? UIManager.getBorder("Table.focusCellHighlightBorder") : defaultBorder);
		return this;
	}
}
