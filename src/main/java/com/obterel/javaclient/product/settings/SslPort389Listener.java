/*
 * Forwards each action event to the owning settings dialog's onSetSslPort389 handler, holding only
 * a reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SslPort389Listener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onSetSslPort389(actionevent);
    }

    SslPort389Listener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
