/*
 * Forwards each action event it receives to onTableRefreshD on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayY implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayY(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onTableRefreshD(e);
   }

}
