/*
 * Forwards each action event it receives to onSelectSecondUser on the AdminUtilityDialog given to
 * its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayST implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayST(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onSelectSecondUser(e);
   }

}
