/*
 * Passes gamma combo item events to onGammaPresetChanged, which loads the selected preset's curve
 * table into the curve panel.
 */
package alvodor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class GammaItemListener implements ItemListener {
    final VideoSettingsDialog dialog;

    GammaItemListener(VideoSettingsDialog dlg) {
        this.dialog = dlg;
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
        dialog.onGammaPresetChanged(e);
    }
}
