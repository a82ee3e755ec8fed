/*
 * Forwards quality slider change events to onQualityChanged, which switches the network type to
 * Customize once a change has finished.
 */
package alvodor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class QualitySliderListener implements ChangeListener {
    final VideoSettingsDialog dialog;

    QualitySliderListener(VideoSettingsDialog dlg) {
        this.dialog = dlg;
    }


    @Override
    public void stateChanged(ChangeEvent e) {
        dialog.onQualityChanged(e);
    }
}
