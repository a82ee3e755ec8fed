/*
 * Forwards each action event it receives to the owning settings dialog's onAdvancedSectionSelected
 * handler; it keeps no other state.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdvancedSectionListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onAdvancedSectionSelected(actionevent);
    }

    AdvancedSectionListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
