package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonListener implements ActionListener {
   final OverlayManager owner;
    
   ButtonListener(OverlayManager owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      owner.restoreIfShown();
   }
}
