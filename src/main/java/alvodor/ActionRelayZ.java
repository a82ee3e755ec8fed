/*
 * Forwards each action event it receives to onTableRefreshDz on the AdminUtilityDialog given to
 * its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayZ implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayZ(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onTableRefreshDz(e);
   }

}
