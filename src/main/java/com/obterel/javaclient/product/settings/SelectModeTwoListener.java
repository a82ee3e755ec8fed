/*
 * Forwards each action event it receives to onSelectModeTwo on the AdminSettingsDialog passed to
 * the constructor.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectModeTwoListener implements ActionListener {

    final AdminSettingsDialog owner;

    SelectModeTwoListener(AdminSettingsDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        this.owner.onSelectModeTwo(evt);
    }
}
