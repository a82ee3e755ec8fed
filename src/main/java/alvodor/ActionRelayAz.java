/*
 * Forwards each action event it receives to onPolicyChangedZ on the AdminUtilityDialog given to
 * its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayAz implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayAz(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onPolicyChangedZ(e);
   }

}
