/*
 * Forwards each action event it receives to onExtraClick on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayG implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayG(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onExtraClick(e);
   }

}
