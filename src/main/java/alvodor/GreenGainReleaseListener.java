/*
 * Calls onGreenGainReleased when a mouse press on the green gain slider is released, which sends
 * the current gains to the gain listener.
 */
package alvodor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GreenGainReleaseListener extends MouseAdapter {
    final VideoSettingsDialog dialog;

    GreenGainReleaseListener(VideoSettingsDialog dlg) {
        this.dialog = dlg;
    }


    @Override
    public void mouseReleased(MouseEvent e) {
        dialog.onGreenGainReleased(e);
    }
}
