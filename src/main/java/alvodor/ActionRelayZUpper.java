/*
 * Forwards each action event it receives to onRefreshLogsZ on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayZUpper implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayZUpper(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onRefreshLogsZ(e);
   }

}
