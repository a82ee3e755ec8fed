/*
 * Moves the selected mount one row down by swapping it with the next entry.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DownListener implements ActionListener {
   final VMMount mount;

   DownListener(VMMount mount) {
      this.mount = mount;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      int selectedRow = this.mount.table.getSelectedRow();
      int targetRow = selectedRow + 1;
      // Does nothing with no selection (-1) or on the last row. Reselecting the moved row after
      // refreshTable lets repeated clicks keep moving it.
      if(selectedRow >= 0 && targetRow < this.mount.mounts.size()) {
         Object selected = this.mount.mounts.get(selectedRow);
         Object other = this.mount.mounts.get(targetRow);
         this.mount.mounts.set(targetRow, selected);
         this.mount.mounts.set(selectedRow, other);
         this.mount.refreshTable();
         this.mount.table.setRowSelectionInterval(targetRow, targetRow);
      }
   }
}
