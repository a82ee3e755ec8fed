/*
 * Forwards each action event to the owning settings dialog's onReloadConfig handler, holding only
 * a reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadConfigListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onReloadConfig(actionevent);
    }

    ReloadConfigListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
