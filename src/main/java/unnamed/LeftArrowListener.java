package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LeftArrowListener implements ActionListener {
   final VideoSettingsDialog scroller;

   LeftArrowListener(VideoSettingsDialog scroller) {
      this.scroller = scroller;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // dragX is capped at a third of the view width, as dragY is for the up arrow.
      if(this.scroller.dragX < this.scroller.host.viewSize.width / 3) {
         ++this.scroller.dragX;
      }

      this.scroller.host.mainWindow.canvasPanel.content.setScale(this.scroller.dragX - this.scroller.originX, this.scroller.dragY - this.scroller.originY);
      this.scroller.state = 1;
   }
}
