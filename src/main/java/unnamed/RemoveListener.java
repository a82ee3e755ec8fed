/*
 * Deletes the selected mount entry and re-enables the add button. The table is refreshed even when
 * no row is selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveListener implements ActionListener {
   final VMMount mount;

   RemoveListener(VMMount mount) {
      this.mount = mount;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      int selectedRow = this.mount.table.getSelectedRow();
      if(selectedRow >= 0) {
         this.mount.mounts.remove(selectedRow);
         this.mount.addButton.setEnabled(true);
      }

      this.mount.refreshTable();
   }
}
