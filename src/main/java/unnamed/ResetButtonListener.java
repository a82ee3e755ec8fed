package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetButtonListener implements ActionListener {
    final VideoSettingsDialog owner;
    ResetButtonListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        owner.curvesPanel.reset();
    }
}
