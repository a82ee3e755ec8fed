/*
 * Routes Reset button clicks to resetVideo, which resets the curve panel and leaves the stored
 * gamma tables unchanged.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetButtonListener implements ActionListener {
    final VideoSettingsDialog dialog;

    ResetButtonListener(VideoSettingsDialog dlg) {
        this.dialog = dlg;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.resetVideo(e);
    }
}
