package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RightArrowListener implements ActionListener {
   final VideoSettingsDialog scroller;

   RightArrowListener(VideoSettingsDialog scroller) {
      this.scroller = scroller;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Each click lowers dragX by one, as the down arrow does dragY.
      --this.scroller.dragX;
      this.scroller.host.mainWindow.canvasPanel.content.setScale(this.scroller.dragX - this.scroller.originX, this.scroller.dragY - this.scroller.originY);
      this.scroller.state = 1;
   }
}
