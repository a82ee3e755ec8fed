/*
 * Forwards each action event to the owning settings dialog's onSetModeTwo handler, holding only a
 * reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetModeTwoListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onSetModeTwo(actionevent);
    }

    SetModeTwoListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
