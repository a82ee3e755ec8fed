/*
 * Forwards each action event it receives to onBrowseConfigFile on the AdminUtilityDialog given to
 * its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayAg implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayAg(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onBrowseConfigFile(e);
   }

}
