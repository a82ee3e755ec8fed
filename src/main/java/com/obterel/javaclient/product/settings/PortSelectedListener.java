/*
 * Forwards each action event it receives to onPortSelected on the AdminSettingsDialog passed to
 * the constructor.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PortSelectedListener implements ActionListener {

    final AdminSettingsDialog owner;

    PortSelectedListener(AdminSettingsDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        this.owner.onPortSelected(evt);
    }
}
