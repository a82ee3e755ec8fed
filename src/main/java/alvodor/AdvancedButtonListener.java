/*
 * Routes clicks on the dialog's Advanced button to toggleAdvanced, which switches between the
 * narrow basic window size and the wide advanced one.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdvancedButtonListener implements ActionListener {
    final VideoSettingsDialog dialog;

    AdvancedButtonListener(VideoSettingsDialog dlg) {
        this.dialog = dlg;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.toggleAdvanced(e);
    }
}
