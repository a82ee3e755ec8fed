/*
 * Forwards each action event it receives to onBrowseFirmwarePath on the AdminUtilityDialog given
 * to its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayM implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayM(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onBrowseFirmwarePath(e);
   }

}
