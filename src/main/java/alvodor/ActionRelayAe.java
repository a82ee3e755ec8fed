/*
 * Forwards each action event it receives to onRestoreConfig on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayAe implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayAe(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onRestoreConfig(e);
   }

}
