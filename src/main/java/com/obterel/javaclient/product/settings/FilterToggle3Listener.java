/*
 * Forwards each action event it receives to onFilterToggle3 on the AdminSettingsDialog passed to
 * the constructor.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilterToggle3Listener implements ActionListener {

    final AdminSettingsDialog owner;

    FilterToggle3Listener(AdminSettingsDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        this.owner.onFilterToggle3(evt);
    }
}
