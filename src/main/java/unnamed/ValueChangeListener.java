package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ValueChangeListener implements ChangeListener {
   final VideoSettingsDialog scroller;

   ValueChangeListener(VideoSettingsDialog scroller) {
      this.scroller = scroller;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      // Every value change reapplies all the settings at once.
      this.scroller.applySettings();
   }
}
