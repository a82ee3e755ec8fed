/*
 * Forwards each action event to the owning settings dialog's onUpgradeFirmware handler, holding
 * only a reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpgradeFirmwareListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onUpgradeFirmware(actionevent);
    }

    UpgradeFirmwareListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
