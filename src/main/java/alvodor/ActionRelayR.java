/*
 * Forwards each action event it receives to onSettingsRefreshAlt on the AdminUtilityDialog given
 * to its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayR implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayR(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onSettingsRefreshAlt(e);
   }

}
