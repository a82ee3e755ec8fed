/*
 * Forwards each action event to the owning settings dialog's onSaveLog handler, holding only a
 * reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveLogListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onSaveLog(actionevent);
    }

    SaveLogListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
