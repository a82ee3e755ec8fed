/*
 * Forwards each action event it receives to onEnableMode on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayO implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayO(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onEnableMode(e);
   }

}
