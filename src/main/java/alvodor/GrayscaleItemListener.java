/*
 * Passes grayscale checkbox item events to onGrayscaleToggled, which switches the network type to
 * Customize unless a preset is being applied.
 */
package alvodor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class GrayscaleItemListener implements ItemListener {
    final VideoSettingsDialog dialog;

    GrayscaleItemListener(VideoSettingsDialog dlg) {
        this.dialog = dlg;
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
        dialog.onGrayscaleToggled(e);
    }
}
