/*
 * Forwards each action event to the owning settings dialog's onTimeSectionSelected handler,
 * holding only a reference to that dialog.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimeSectionListener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onTimeSectionSelected(actionevent);
    }

    TimeSectionListener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
