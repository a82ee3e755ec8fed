/*
 * Forwards each action event it receives to onBackupConfig on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayK implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayK(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onBackupConfig(e);
   }

}
