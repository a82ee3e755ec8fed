/*
 * Forwards each action event it receives to onBlankClick on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayRLower implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayRLower(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onBlankClick(e);
   }

}
