/*
 * Forwards each action event it receives to onUpdateSettingU on the AdminUtilityDialog given to
 * its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayS implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayS(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onUpdateSettingU(e);
   }

}
