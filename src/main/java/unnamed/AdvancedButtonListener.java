package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Shows the curves panel, which buildUi parks off screen at (1000, 1000), beside the settings and
 * widens the dialog for it; a second click parks it again.
 */
class AdvancedButtonListener implements ActionListener {
    final VideoSettingsDialog owner;
    final JDialog dialog;
    AdvancedButtonListener(VideoSettingsDialog owner, JDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.curvesContainer.getX() >= 1000) {
            owner.curvesContainer.setLocation(owner.preferredWidth, 0);
            dialog.setSize(owner.preferredWidth + owner.curvesContainer.getWidth(), dialog.getHeight());
            owner.advancedButton.setText("<<Basic");
        } else {
            owner.curvesContainer.setLocation(1000, 1000);
            dialog.setSize(owner.preferredWidth, dialog.getHeight());
            owner.advancedButton.setText("Advanced>>");
        }
    }
}
