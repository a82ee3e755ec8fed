/*
 * Forwards each action event it receives to onFilterChangedV on the AdminUtilityDialog given to
 * its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayV implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayV(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onFilterChangedV(e);
   }

}
