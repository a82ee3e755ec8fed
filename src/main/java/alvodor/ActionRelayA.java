/*
 * Forwards each action event it receives to onTableRefreshDA on the AdminUtilityDialog given to
 * its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayA implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayA(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onTableRefreshDA(e);
   }

}
