/*
 * Forwards each action event to the owning settings dialog's onSaveSecurity handler, holding only
 * a reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveSecurityListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onSaveSecurity(actionevent);
    }

    SaveSecurityListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
