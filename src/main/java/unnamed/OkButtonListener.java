package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the dialog with OK once the refresh interval is valid; a wrong one keeps it open.
 */
class OkButtonListener implements ActionListener {
    final VideoSettingsDialog owner;
    OkButtonListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.validateRefresh()) {
            owner.accept();
        }
    }
}
