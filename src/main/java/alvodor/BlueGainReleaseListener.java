/*
 * Calls onBlueGainReleased when a mouse press on the blue gain slider is released, which pushes
 * all three gains to the gain listener.
 */
package alvodor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class BlueGainReleaseListener extends MouseAdapter {
    final VideoSettingsDialog dialog;

    BlueGainReleaseListener(VideoSettingsDialog dlg) {
        this.dialog = dlg;
    }


    @Override
    public void mouseReleased(MouseEvent e) {
        dialog.onBlueGainReleased(e);
    }
}
