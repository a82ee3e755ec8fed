/*
 * Forwards each action event it receives to onFlashFirmware on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayAh implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayAh(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onFlashFirmware(e);
   }

}
