/*
 * Routes Cancel button clicks to cancelAndClose, which restores the stored curve and gains and
 * closes the dialog without saving.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
    final VideoSettingsDialog dialog;

    CancelButtonListener(VideoSettingsDialog dlg) {
        this.dialog = dlg;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.cancelAndClose(e);
    }
}
