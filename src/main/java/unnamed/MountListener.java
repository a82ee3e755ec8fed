/*
 * Commits the current mount list through VMMount.commitMounts whenever the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MountListener implements ActionListener {
   final VMMount mount;

   MountListener(VMMount mount) {
      this.mount = mount;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.mount.commitMounts();
   }
}
