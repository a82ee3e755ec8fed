/*
 * Disposes the mount dialog when the action fires; nothing is committed to VMMount here.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class ExitListener implements ActionListener {
   final JDialog dialog;
   final VMMount mount;

   ExitListener(VMMount mount, JDialog dialog) {
      this.mount = mount;
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.dialog.dispose();
   }
}
