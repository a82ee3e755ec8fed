/*
 * Forwards window closing to the dialog's onWindowClosing, which ends the dialog with the cancel
 * result.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class VideoSettingsCloseListener extends WindowAdapter {
    final VideoSettingsDialog owner;

    VideoSettingsCloseListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onWindowClosing(e);
    }
}
