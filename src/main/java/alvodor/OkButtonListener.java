/*
 * Routes OK button clicks to saveAndClose, which validates the refresh interval, stores and sends
 * the settings, and then closes the dialog.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {
    final VideoSettingsDialog dialog;

    OkButtonListener(VideoSettingsDialog dlg) {
        this.dialog = dlg;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.saveAndClose(e);
    }
}
