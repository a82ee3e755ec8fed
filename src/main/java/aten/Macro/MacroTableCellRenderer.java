/*
 * Table cell renderer that tracks the cell that last had focus and, once focus leaves it, asks
 * MacroModFrame to update its row if the cell text changed. Each call either shifts the current
 * focus record into the previous one or checks the rendered row through refreshRow. It then paints
 * the cell with the table's colours and font and gives the focused cell a blue border.
 */
package aten.Macro;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class MacroTableCellRenderer extends DefaultTableCellRenderer {
	private String lastText = "";
	private boolean initialized = true;
	/**
	 * -2 is never a real row index, so no row is checked before the first focus.
	 */
	private int currentRow = -2;
	private boolean currentClear = true;
	private String currentValue = "";
	private int previousRow = -2;
	private boolean previousClear = true;
	private String previousValue = "";
	
	JTable table = null;
	String label;
	
        public MacroTableCellRenderer(JTable table){
        	super();
        	this.table = table;
        }

        public MacroTableCellRenderer(String label){
        	super();
        }

        @Override
    public Component getTableCellRendererComponent(JTable table, Object obj, 
        boolean isSelected, boolean hasFocus, int row, int column) {
        
        // A renderer built with the String constructor gets its table from the first call.
        if ( this.table == null && table != null )
        	this.table = table; // resolve null pointer
	    	
        if (hasFocus)
	{
        	// With a null table, the old focused row is checked before being replaced, and the new
        	// value is recorded as null.
        	if ( table == null )
        		refreshRow( currentRow, column );

            previousRow = currentRow;
            previousClear = currentClear;
            previousValue = currentValue;

            currentRow = row;
            currentClear = false;
            
            if ( table == null )
            	currentValue = null;
            else
            	currentValue = obj.toString();
            
		}
        else
        {
            // An unfocused cell is checked against both the current and the previous focused row.
            refreshRow(row, column);

		}

        if ( table == null ) return this;

        String value=obj.toString();
        
        if( 0 != lastText.compareTo(value) )
        {
        	lastText=value;
        }
        
        setBackground( isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground( isSelected ? table.getSelectionForeground() : table.getForeground());        
        setFont(table.getFont());

        if (hasFocus)
            setBorder( BorderFactory.createLineBorder(Color.blue, 1) );
        else
            setBorder(BorderFactory.createEmptyBorder());
            
        setText( (value ==null) ? "" : value.toString());
        
        return this;
    }

    private void refreshRow(int row, int column) {
        // A saved value is compared with the cell's text once, after which its clear flag blocks
        // repeat updates until the cell regains focus. A null saved value always forces the row
        // update.
        if(row==previousRow)
        if(!previousClear)
        {
        		previousClear = true;
                if(table!=null)
                if(previousValue==null||(0!=table.getValueAt(row, column).toString().compareTo(previousValue)))
                {
                	//need to refresh entire row if edit
                	MacroModFrame.getInstance().updateRow(row);
                }
        }

        if(row==currentRow)
        {
            if(!currentClear){
            	currentClear = true;
                 if(table!=null)
                if(currentValue==null||(0!=table.getValueAt(row, column).toString().compareTo(currentValue)))
                {
               		//need to refresh entire row if edit
             		MacroModFrame.getInstance().updateRow(row);
                }
            }
		}
    }

}
