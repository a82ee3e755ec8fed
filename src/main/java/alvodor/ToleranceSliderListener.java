/*
 * Forwards tolerance slider change events to onToleranceChanged, which switches the network type
 * to Customize once the slider has stopped adjusting.
 */
package alvodor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ToleranceSliderListener implements ChangeListener {
    final VideoSettingsDialog dialog;

    ToleranceSliderListener(VideoSettingsDialog dlg) {
        this.dialog = dlg;
    }


    @Override
    public void stateChanged(ChangeEvent e) {
        dialog.onToleranceChanged(e);
    }
}
