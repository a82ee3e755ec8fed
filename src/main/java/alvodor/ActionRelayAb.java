/*
 * Forwards each action event it receives to onDownloadConfig on the AdminUtilityDialog given to
 * its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayAb implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayAb(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onDownloadConfig(e);
   }

}
