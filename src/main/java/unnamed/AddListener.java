/*
 * Opens a freshly built add menu from VMMount each time the add button fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;

class AddListener implements ActionListener {
   final JDialog dialog;
   final VMMount mount;

   AddListener(VMMount mount, JDialog dialog) {
      this.mount = mount;
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      JPopupMenu menu = this.mount.createAddMenu();
      // The menu opens at the button's right edge, and y adds the tool panel's offset to the
      // button's own.
      int x = this.mount.addButton.getX() + this.mount.addButton.getWidth();
      int y = this.mount.addButton.getY() + this.mount.toolPanel.getY();
      menu.show(this.dialog, x, y);
   }
}
