/*
 * Listens for list selection changes and passes each ListSelectionEvent, with the
 * AdminUtilityDialog it holds, to static AdminUtilityDialog.access$5800.
 */
package alvodor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ActionRelayValueChanged implements ListSelectionListener {

   final AdminUtilityDialog owner;

   ActionRelayValueChanged(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void valueChanged(ListSelectionEvent e) {
      AdminUtilityDialog.access$5800(owner, e);
   }

}
