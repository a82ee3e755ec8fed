/*
 * Routes Save As clicks to saveAsUserdef, which copies the panel's current curve into the
 * user-defined gamma slot chosen in the combo.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveAsButtonListener implements ActionListener {
    final VideoSettingsDialog dialog;

    SaveAsButtonListener(VideoSettingsDialog dlg) {
        this.dialog = dlg;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.saveAsUserdef(e);
    }
}
