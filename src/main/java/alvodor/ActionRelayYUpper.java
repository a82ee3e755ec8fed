/*
 * Forwards each action event it receives to onRefreshLogsY on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayYUpper implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayYUpper(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onRefreshLogsY(e);
   }

}
