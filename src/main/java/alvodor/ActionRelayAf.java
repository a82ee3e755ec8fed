/*
 * Forwards each action event it receives to onBrowseRestoreFile on the AdminUtilityDialog given to
 * its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayAf implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayAf(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onBrowseRestoreFile(e);
   }

}
