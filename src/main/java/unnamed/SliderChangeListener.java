package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderChangeListener implements ChangeListener {
   final VideoSettingsDialog scroller;

   SliderChangeListener(VideoSettingsDialog scroller) {
      this.scroller = scroller;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      // Every slider change reapplies all the settings at once.
      this.scroller.applySettings();
   }
}
