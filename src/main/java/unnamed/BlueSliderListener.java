/*
 * Re-applies all slider values through VideoSettingsDialog.applySliderValues on every value change
 * of the blue slider, dragging included.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class BlueSliderListener implements ChangeListener {
   final VideoSettingsDialog scroller;

   BlueSliderListener(VideoSettingsDialog scroller) {
      this.scroller = scroller;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      this.scroller.applySliderValues();
   }
}
