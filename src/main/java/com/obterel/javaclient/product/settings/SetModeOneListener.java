/*
 * Forwards each action event to the owning settings dialog's onSetModeOne handler, holding only a
 * reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetModeOneListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onSetModeOne(actionevent);
    }

    SetModeOneListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
