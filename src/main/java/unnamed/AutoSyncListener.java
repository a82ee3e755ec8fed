/*
 * Forwards the action to VideoSettingsDialog.showAndApply, passing that same dialog's selfDialog
 * field as the argument.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoSyncListener implements ActionListener {
   final VideoSettingsDialog scroller;

   AutoSyncListener(VideoSettingsDialog scroller) {
      this.scroller = scroller;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.scroller.showAndApply(this.scroller.selfDialog);
   }
}
