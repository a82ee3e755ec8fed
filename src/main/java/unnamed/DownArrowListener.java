/*
 * Lowers dragY by one with no lower bound, then passes the drag offsets from the origin to
 * setScale and sets state to 1.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DownArrowListener implements ActionListener {
   final VideoSettingsDialog scroller;

   DownArrowListener(VideoSettingsDialog scroller) {
      this.scroller = scroller;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      --this.scroller.dragY;
      this.scroller.host.mainWindow.canvasPanel.content.setScale(this.scroller.dragX - this.scroller.originX, this.scroller.dragY - this.scroller.originY);
      this.scroller.state = 1;
   }
}
