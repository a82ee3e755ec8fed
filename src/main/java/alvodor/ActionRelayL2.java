/*
 * Forwards each action event it receives to onEmptyAction on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayL2 implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayL2(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onEmptyAction(e);
   }

}
