/*
 * Forwards each action event it receives to onResetUserFields on the AdminUtilityDialog given to
 * its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayOUpper implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayOUpper(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onResetUserFields(e);
   }

}
