/*
 * Forwards each action event it receives to onRemoveMacFilter on the AdminUtilityDialog given to
 * its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayL implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayL(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onRemoveMacFilter(e);
   }

}
