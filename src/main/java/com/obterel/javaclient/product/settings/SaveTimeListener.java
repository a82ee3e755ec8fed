/*
 * Forwards each action event to the owning settings dialog's onSaveTime handler, holding only a
 * reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveTimeListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onSaveTime(actionevent);
    }

    SaveTimeListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
