package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to the owning settings dialog's onFilterToggle8 handler, holding only
 * a reference to that dialog.
 */
class FilterToggle8Listener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onFilterToggle8(actionevent);
    }

    FilterToggle8Listener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
