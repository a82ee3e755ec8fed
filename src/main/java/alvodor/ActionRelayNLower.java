/*
 * Forwards each action event it receives to onModeLocalSelected on the AdminUtilityDialog that was
 * given to its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayNLower implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayNLower(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onModeLocalSelected(e);
   }

}
