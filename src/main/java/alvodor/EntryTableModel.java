/*
 * Read-only table model that shows a vector of RowEntry objects as label and address columns,
 * taking only the column names from the owner.
 */
package alvodor;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class EntryTableModel extends DefaultTableModel
{
    Vector      rows;
    final MainWindow owner;
    
    EntryTableModel(MainWindow _owner, Vector v)
    {
        super(_owner.columnNames, 0);
        owner = _owner;
        // The caller's vector itself is kept, and row count and values are read from it rather
        // than from the base class, which was given zero rows.
        rows = v;
    }
    
    public boolean isCellEditable(int row, int col)
    {
        return false;
    }

    public int getRowCount()
    {
        if (rows == null)
            return 0;
        
        return rows.size();
    }

    public Object getValueAt(int row, int column)
    {
        if (rows == null)
            return null;
        
        RowEntry entry = (RowEntry) rows.get(row);
        if (entry != null)
        {
            // Column 0 shows label and column 1 shows address; any other column, or a null entry,
            // yields null.
            if (column==0)
            {
                return entry.label;
            }
            else if (column==1)
            {
                return entry.address;
            }
        }
        return null;
    }
}
