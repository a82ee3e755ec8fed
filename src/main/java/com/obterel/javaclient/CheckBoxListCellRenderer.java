/*
 * Renders each list row as one reused horizontal panel holding a checkbox, an icon label and a
 * text label. The checkbox state comes from a boolean array indexed by row. The label contents
 * come from the row value. Colours and the focus border follow the list's selection and focus.
 */
package com.obterel.javaclient;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class CheckBoxListCellRenderer extends JPanel implements ListCellRenderer{

    JCheckBox checkBox = new JCheckBox("");
    JLabel nameLabel = new JLabel("");
    JLabel toolTipLabel = new JLabel("");

    /**
     * Held by reference, so changes made to the caller's array show on the next repaint. It must
     * have an entry for every row index.
     */
    boolean selected[];

    protected static Border emptyBorder = new EmptyBorder(1,1,1,1); 

    /**
     * The three children sit left to right in adding order, and each row asks for 100 by 22
     * pixels.
     */
    public CheckBoxListCellRenderer(boolean selected[]){
	Dimension dimente = new Dimension(100,22);
	this.selected = selected;
	add(checkBox);
	add(nameLabel);
	add(toolTipLabel);
	setLayout(new BoxLayout( this, BoxLayout.X_AXIS ));
	setPreferredSize(dimente);
    }

    public CheckBoxListCellRenderer(){
	setOpaque(true);
	setBorder(emptyBorder);
    }

    @Override
	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ){
	// A transparent checkbox lets the panel's selection or normal background show through behind
	// it.
	checkBox.setOpaque(false);

		ListItem item = value instanceof ListItem ? (ListItem)value : null;
	
	setBackground( isSelected ? list.getSelectionBackground() : list.getBackground() );
	setForeground( isSelected ? list.getSelectionForeground() : list.getForeground() );

	// The row index reads straight into the array, so an index at or past its length throws.
	checkBox.setSelected(selected[index]);
	if(item != null) {
		// A null value keeps the label text and icon from whichever row was drawn last; any
		// value that is no ListItem shows as its text.
		toolTipLabel.setText(item.button.getToolTipText());	    
		nameLabel.setIcon(item.button.getIcon());
	} else if(value != null) {
		toolTipLabel.setText(value.toString());
	}
	setFont( list.getFont());
	// Only the focused row gets the look-and-feel focus border; the others get the 1-pixel empty
	// border, which keeps rows the same size.
	setBorder( (cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : emptyBorder );
	return this;
    }
}
