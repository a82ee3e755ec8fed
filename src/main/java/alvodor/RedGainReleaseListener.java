/*
 * Calls onRedGainReleased when a mouse press on the red gain slider is released, which sends the
 * current gains to the gain listener.
 */
package alvodor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RedGainReleaseListener extends MouseAdapter {
    final VideoSettingsDialog dialog;

    RedGainReleaseListener(VideoSettingsDialog dlg) {
        this.dialog = dlg;
    }


    @Override
    public void mouseReleased(MouseEvent e) {
        dialog.onRedGainReleased(e);
    }
}
