/*
 * Forwards each action event to the owning settings dialog's onPlaceholderD handler, holding only
 * a reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlaceholderDListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onPlaceholderD(actionevent);
    }

    PlaceholderDListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
