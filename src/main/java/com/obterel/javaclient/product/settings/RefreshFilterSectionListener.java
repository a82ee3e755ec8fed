/*
 * Forwards each action event to the owning settings dialog's onRefreshFilterSection handler,
 * holding only a reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshFilterSectionListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onRefreshFilterSection(actionevent);
    }

    RefreshFilterSectionListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
