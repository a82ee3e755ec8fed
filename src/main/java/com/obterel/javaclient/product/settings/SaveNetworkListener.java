/*
 * Forwards each action event to the owning settings dialog's onSaveNetwork handler, holding only a
 * reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveNetworkListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onSaveNetwork(actionevent);
    }

    SaveNetworkListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
