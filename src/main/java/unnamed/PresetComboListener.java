package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Draws the chosen gamma preset's curve and keeps its index.
 */
class PresetComboListener implements ActionListener {
    final VideoSettingsDialog owner;
    PresetComboListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        owner.curveIndex = owner.presetCombo.getSelectedIndex();
        owner.curvesPanel.setPoints(0, VideoSettingsDialog.curveData[owner.curveIndex]);
    }
}
