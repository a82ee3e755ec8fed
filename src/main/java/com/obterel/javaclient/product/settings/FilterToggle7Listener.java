package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to the owning settings dialog's onFilterToggle7 handler, holding only
 * a reference to that dialog.
 */
class FilterToggle7Listener implements ActionListener {

    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onFilterToggle7(actionevent);
    }

    FilterToggle7Listener(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
