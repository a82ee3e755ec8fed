/*
 * Forwards each action event it receives to onOpenForm on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayAm implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayAm(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onOpenForm(e);
   }

}
