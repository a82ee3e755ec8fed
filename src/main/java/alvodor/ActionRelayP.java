/*
 * Forwards each action event it receives to onAddUser on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayP implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayP(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onAddUser(e);
   }

}
