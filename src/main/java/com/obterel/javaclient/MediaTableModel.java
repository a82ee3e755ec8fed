/*
 * Table model that reads LoginPanel's entries vector directly, without a copy, so the dialog fires
 * a change after each edit of that vector. Column 0 is the write flag, column 1 the device kind
 * and column 2 the path or name.
 */
package com.obterel.javaclient;

import javax.swing.table.AbstractTableModel;

class MediaTableModel extends AbstractTableModel {

    final LoginPanel dialog;

    MediaTableModel(LoginPanel d) {
        dialog = d;
    }

    public int getColumnCount() {
        return dialog.columnNames.length;
    }

    public String getColumnName(int col) {
        return dialog.columnNames[col];
    }

    /**
     * Ignores the value passed in and flips sectorSize between 0 and 1, so each checkbox click
     * toggles the write flag; other columns are left unchanged.
     */
    public void setValueAt(Object aValue, int row, int col) {
        ResourceHeader entry = (ResourceHeader) dialog.entries.get(row);
        if ((entry != null) && (col == 0)) {
            if (entry.sectorSize == 1) {
                entry.sectorSize = 0;
            } else {
                entry.sectorSize = 1;
            }
        }
    }

    public Object getValueAt(int r, int c) {
        ResourceHeader e = (ResourceHeader) dialog.entries.get(r);
        if (c == 1) {
            // Offsets 0 and 1 index the translated kind labels; kind 2 rows show the extra device
            // list's name.
            if (e.offset < 2) {
                return dialog.deviceTypeLabels[e.offset];
            } else if (e.offset == 2) {

                return dialog.extraDevices.name;
            }
        }
        if (c == 2) {
            return e.label;
        }
        if (c == 0) {
            // An inactive row reports -1 instead of its flag, and the checkbox renderer receives
            // that value.
            int result = e.sectorSize;
            if (!e.active) {
                result = -1;
            }
            return new Integer(result);
        }

        return "test";
    }

    public int getRowCount() {
        return dialog.entries.size();
    }

    /**
     * Only column 0 of a row whose active flag is set can be edited.
     */
    public boolean isCellEditable(int row, int col) {
        ResourceHeader entry = (ResourceHeader) dialog.entries.get(row);
        if (col == 0) {
            if (entry.active) {
                return true;
            }
        }
        return false;
    }

}
