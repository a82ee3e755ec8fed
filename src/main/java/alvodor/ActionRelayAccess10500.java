/*
 * Hands each action event, together with the AdminUtilityDialog it holds, to the static method
 * AdminUtilityDialog.access$10500.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayAccess10500 implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayAccess10500(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      AdminUtilityDialog.access$10500(owner, e);
   }

}
