/*
 * Forwards each action event it receives to onSetDownMode on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayAd implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayAd(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onSetDownMode(e);
   }

}
