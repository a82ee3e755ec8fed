/*
 * Forwards each action event it receives to onUpdateUser on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayQUpper implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayQUpper(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onUpdateUser(e);
   }

}
