/*
 * Forwards each action event to the enclosing settings dialog's onClearSection handler; the dialog
 * reference is its only state.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearSectionListener implements ActionListener {
    final AdminSettingsDialog dialog;

    public void actionPerformed(ActionEvent event) {
        this.dialog.onClearSection(event);
    }

    ClearSectionListener(AdminSettingsDialog inclosingdialog) {
        this.dialog = inclosingdialog;
    }
}
