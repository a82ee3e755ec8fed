/*
 * Reacts only to key releases, passing each KeyEvent with its AdminUtilityDialog to static
 * AdminUtilityDialog.access$9500.
 */
package alvodor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseRelay extends KeyAdapter {

   final AdminUtilityDialog owner;

   KeyReleaseRelay(AdminUtilityDialog owner) {
      this.owner = owner;
   }

   @Override
   public void keyReleased(KeyEvent e) {
      AdminUtilityDialog.access$9500(owner, e);
   }

}
