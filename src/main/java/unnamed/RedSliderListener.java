/*
 * Re-applies all slider values through VideoSettingsDialog.applySliderValues on every value change
 * of the red slider, dragging included.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RedSliderListener implements ChangeListener {
   final VideoSettingsDialog scroller;

   RedSliderListener(VideoSettingsDialog scroller) {
      this.scroller = scroller;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      this.scroller.applySliderValues();
   }
}
