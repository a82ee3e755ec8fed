package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Keeps the chosen network type and applies its preset ("Customize" keeps the values).
 */
class NetworkComboListener implements ActionListener {
    final VideoSettingsDialog owner;
    NetworkComboListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        owner.networkIndex = owner.networkCombo.getSelectedIndex();
        owner.applyPreset(owner.networkIndex);
    }
}
