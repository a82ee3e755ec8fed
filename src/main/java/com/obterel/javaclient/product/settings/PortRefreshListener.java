/*
 * Forwards each action event to the owning settings dialog's onPortRefresh handler, holding only a
 * reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PortRefreshListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onPortRefresh(actionevent);
    }

    PortRefreshListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
