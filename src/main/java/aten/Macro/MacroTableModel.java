/*
 * Table model that lists recorded key events in two read-only columns: the key, with a Pressed or
 * Released prefix, and its delay. Rows are KbMsData objects supplied through setRows, which also
 * tells any listening JTable to redraw.
 */
package aten.Macro;

import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

public class MacroTableModel extends AbstractTableModel {

   public static final ColumnInfo[] COLUMNS = {
      new ColumnInfo("Key", 100, JLabel.LEFT),
      new ColumnInfo("Time Interval", 80, JLabel.LEFT),
   };

   protected SimpleDateFormat timeFormat;

   protected Vector rows;

   boolean active = true;

   /**
    * rows starts null, so setRows must run before a table calls getRowCount.
    */
   public void setRows(Vector newRows) {
      this.rows = newRows;
      fireTableDataChanged();
   }

   public int getRowCount() {
      return rows.size();
   }

   public int getColumnCount() {
      return COLUMNS.length;
   }

   public String getColumnName(int paramInt) {
      return COLUMNS[paramInt].name;
   }

   void setActive(boolean active) {
      this.active = active;
   }

   public boolean isCellEditable(int paramInt1, int paramInt2) {
      return false;
   }

   /**
    * A row outside the range returns an empty string instead of throwing. State 32769 shows as
    * "Pressed", 32770 shows as "Released", and any other state shows as a single space before the
    * key text.
    */
   public Object getValueAt(int paramInt1, int paramInt2) {
      if (paramInt1 < 0 || paramInt1 >= getRowCount()) {
         return "";
      }
      KbMsData row = (KbMsData) rows.elementAt(paramInt1);


      switch (paramInt2) {
         case 0:
            String str;
            if (row.state == 32769) {
               str = "Pressed ";
            } else if (row.state == 32770) {
               str = "Released ";
            } else {
               str = " ";
            }
            return str + MacroManager.keyCodeToText(row.keycode);
         case 1:
            return new Integer(row.delay);
      }
      return "";
   }
}
