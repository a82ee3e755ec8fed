/*
 * Forwards each action event it receives to onDisableMode on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayP2 implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayP2(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onDisableMode(e);
   }

}
