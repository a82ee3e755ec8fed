/*
 * Forwards each action event it receives to onRefreshLogsR on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayRUpper implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayRUpper(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onRefreshLogsR(e);
   }

}
