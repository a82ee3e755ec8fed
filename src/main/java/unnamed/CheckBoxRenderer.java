/*
 * Renders a table cell, such as a column header, as a bevel-bordered check box that is ticked only
 * when every row of its column holds Boolean true, and greyed out while the table has no rows. The
 * same JCheckBox is returned on every call, so each render overwrites the settings of the last
 * one.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class CheckBoxRenderer extends DefaultTableCellRenderer
{
  private JCheckBox checkBox= new JCheckBox();
  private boolean _isChecked = false;

  /**
   * Scans rows in order and stops at the first value that is not Boolean true, so values true,
   * true, false give false. A table with no rows gives true.
   */
  private boolean allRowsChecked(int column, JTable table )
  {
    boolean enabled = true;
    for(int  ii =0 ; ii < table.getModel().getRowCount(); ii ++ )
    {
      Object o = table.getValueAt(ii, column);
      if( o instanceof Boolean )
      {
        if(enabled == ((Boolean)o).booleanValue())
          continue;

      }
      enabled = false;
      break;
    }
    return enabled;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected, boolean hasFocus, int row, int column)
  {
    // _isChecked is computed here and applied to the box shown.
    _isChecked = allRowsChecked(column,table);
    checkBox.setSelected(_isChecked);
    checkBox.setText((String)value);
    checkBox.setBorder(BorderFactory.createBevelBorder(0));
    checkBox.setBorderPainted(true);
    checkBox.setHorizontalTextPosition(SwingConstants.RIGHT);
    checkBox.setHorizontalAlignment(SwingConstants.LEFT);
    checkBox.setEnabled(table.getRowCount() > 0);

    return checkBox;
  }

  public boolean toggleChecked()
  {
    boolean checked = !checkBox.isSelected();
    _isChecked = checked;
    checkBox.setSelected(_isChecked);
    return _isChecked;
  }

}
