package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Treats closing the window like Cancel.
 */
class WindowCloseListener2 extends WindowAdapter {
    final VideoSettingsDialog owner;

    WindowCloseListener2(VideoSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onWindowClosing(e);
    }
}
