/*
 * Forwards each action event to onAdminToggle on its AdminUtilityDialog, the same handler
 * ActionRelayJ calls.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayJ2 implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayJ2(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onAdminToggle(e);
   }

}
