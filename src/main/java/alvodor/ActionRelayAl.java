/*
 * Forwards each action event it receives to onCloseForm on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayAl implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayAl(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onCloseForm(e);
   }

}
