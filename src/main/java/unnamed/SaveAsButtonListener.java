package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stores the edited curve as the user curve chosen beside the button (presets 11 to 14); it is
 * kept when OK follows.
 */
class SaveAsButtonListener implements ActionListener {
    final VideoSettingsDialog owner;
    SaveAsButtonListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        int index = VideoSettingsDialog.presetCount + owner.userCombo.getSelectedIndex();
        int[][] points = owner.curvesPanel.getCurve().getPoints(0);
        for (int i = 0; i < points.length; i++) {
            VideoSettingsDialog.curveData[index][i] = points[i].clone();
        }
    }
}
