/*
 * Lets AdminSettingsDialog veto changes of its tabbedPane's selected tab. After an accepted change
 * it hides messageLabel, empties statusLabel2 and, when fileLoaded is set, calls applySettings
 * before refreshSettings.
 */
package com.obterel.javaclient.product.settings;

import javax.swing.DefaultSingleSelectionModel;

class GuardedSelectionModel extends DefaultSingleSelectionModel {

    final AdminSettingsDialog dialog;

    // Only switches tabs when the currently shown tab passes validation
    @Override
    public void setSelectedIndex(int i) {
        int j = dialog.tabbedPane.getSelectedIndex();
        if (dialog.validateTab(j)) {
            super.setSelectedIndex(i);
            dialog.messageLabel.setVisible(false);
            dialog.statusLabel2.setText("");
            if (dialog.fileLoaded) {
                dialog.applySettings();
                dialog.refreshSettings();
            }
        }
    }

    GuardedSelectionModel(AdminSettingsDialog admindialog) {
        dialog = admindialog;
    }
}
