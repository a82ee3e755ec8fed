/*
 * Forwards each action event to the owning settings dialog's onChooseUpgradeFile handler, holding
 * only a reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChooseUpgradeFileListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onChooseUpgradeFile(actionevent);
    }

    ChooseUpgradeFileListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
