/*
 * Forwards each action event it receives to onUploadConfig on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelayAa implements ActionListener {

   final AdminUtilityDialog owner;

   ActionRelayAa(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.onUploadConfig(e);
   }

}
