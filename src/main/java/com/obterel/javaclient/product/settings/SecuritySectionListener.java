/*
 * Forwards each action event to the owning settings dialog's onSecuritySectionSelected handler,
 * holding only a reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecuritySectionListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onSecuritySectionSelected(actionevent);
    }

    SecuritySectionListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
