/*
 * Makes the refresh-seconds field editable and gives it focus when the Enable refresh box is
 * ticked, and makes it read-only when cleared; the text itself is kept.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshToggleListener implements ActionListener {
    final VideoSettingsDialog owner;

    RefreshToggleListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (owner.refreshCheck.isSelected()) {
            owner.refreshField.setEditable(true);
            owner.refreshField.requestFocus();
        } else {
            owner.refreshField.setEditable(false);
        }
    }
}
