/*
 * Forwards each action event it receives to onBrowseFirmwareFile on the AdminUtilityDialog that
 * was given to its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayNUpper implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayNUpper(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onBrowseFirmwareFile(e);
   }

}
