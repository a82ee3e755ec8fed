/*
 * Forwards each action event it receives to onSelectFirstUser on the AdminUtilityDialog given to
 * its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayH implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayH(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onSelectFirstUser(e);
   }

}
