/*
 * Forwards each action event it receives to onRefreshLogs on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayXUpper implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayXUpper(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onRefreshLogs(e);
   }

}
