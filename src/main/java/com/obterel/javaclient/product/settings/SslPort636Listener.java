/*
 * Forwards each action event to the owning settings dialog's onSetSslPort636 handler, holding only
 * a reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SslPort636Listener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onSetSslPort636(actionevent);
    }

    SslPort636Listener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
