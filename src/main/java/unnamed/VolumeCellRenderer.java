/*
 * Renders mount table cells with the default look. For column 3 it adds a tooltip: the entry's
 * allowed volume size range when the entry is writable (status 1), otherwise a note that the size
 * is the default.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class VolumeCellRenderer extends DefaultTableCellRenderer {
    final VMMount mount;

    VolumeCellRenderer(VMMount mount) {
        this.mount = mount;
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        if (value == null) {
            return this;
        }
        super.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);
        if (column == 3) {
            // The view row index is used directly as an index into mount.mounts, so the table's
            // row order must match that list.
            MountEntry entry = (MountEntry) mount.mounts.get(row);
            if (entry != null) {
                if (entry.status == 1) {
                    setToolTipText("The min volume size is " + entry.minSize + "MB.\n" +
                            "The max volume size is " + entry.maxSize + "MB.\n");
                } else {
                    setToolTipText("Volume size: default.");
                }
            }
        }
        return this;
    }
}
