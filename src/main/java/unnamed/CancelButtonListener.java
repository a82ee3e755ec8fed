package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
    final VideoSettingsDialog owner;
    CancelButtonListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        owner.finish(VideoSettingsDialog.CANCEL_RESULT);
    }
}
