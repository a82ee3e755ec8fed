/*
 * Run by AutoSyncDialog's one-shot timer, it calls onSyncFailed on the dialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SyncTimeoutListener implements ActionListener {

   final AutoSyncDialog dialog;

   SyncTimeoutListener(AutoSyncDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      dialog.onSyncFailed();
   }

}
