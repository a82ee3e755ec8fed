/*
 * Forwards each action event to the owning settings dialog's onNetworkSectionSelected handler,
 * holding only a reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NetworkSectionListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onNetworkSectionSelected(actionevent);
    }

    NetworkSectionListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
