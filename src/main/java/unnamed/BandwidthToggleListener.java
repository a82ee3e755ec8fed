/*
 * Mirrors the Enabled checkbox into the dialog's bandwidthEnable field as 1 when ticked and 0 when
 * cleared, on each state change.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class BandwidthToggleListener implements ChangeListener {
    final VideoSettingsDialog owner;

    BandwidthToggleListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // getSelectedObjects returns null exactly when the box is not selected.
        if (owner.enabledCheck.getSelectedObjects() != null) {
            owner.bandwidthEnable = 1;
        } else {
            owner.bandwidthEnable = 0;
        }
    }
}
