/*
 * Forwards each action event it receives to onPortSaved on the AdminSettingsDialog passed to the
 * constructor.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PortSavedListener implements ActionListener {

    final AdminSettingsDialog owner;

    PortSavedListener(AdminSettingsDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        this.owner.onPortSaved(evt);
    }
}
