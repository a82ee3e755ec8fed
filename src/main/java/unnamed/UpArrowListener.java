/*
 * Raises dragY by one while it stays below a third of the view height, then always updates the
 * scale and sets state to 1.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpArrowListener implements ActionListener {
   final VideoSettingsDialog scroller;

   UpArrowListener(VideoSettingsDialog scroller) {
      this.scroller = scroller;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Example: a view height of 600 caps dragY at 200.
      if(this.scroller.dragY < this.scroller.host.viewSize.height / 3) {
         ++this.scroller.dragY;
      }

      this.scroller.host.mainWindow.canvasPanel.content.setScale(this.scroller.dragX - this.scroller.originX, this.scroller.dragY - this.scroller.originY);
      this.scroller.state = 1;
   }
}
