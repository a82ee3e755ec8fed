/*
 * Passes network combo item events to onNetworkTypeChanged, which applies the chosen preset's
 * quality, tolerance and grayscale values to the widgets.
 */
package alvodor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class NetworkTypeItemListener implements ItemListener {
    final VideoSettingsDialog dialog;

    NetworkTypeItemListener(VideoSettingsDialog dlg) {
        this.dialog = dlg;
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
        dialog.onNetworkTypeChanged(e);
    }
}
