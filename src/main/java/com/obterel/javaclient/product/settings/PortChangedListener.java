/*
 * Forwards each action event to the owning settings dialog's onPortChanged handler, holding only a
 * reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PortChangedListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onPortChanged(actionevent);
    }

    PortChangedListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
