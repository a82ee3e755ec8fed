/*
 * Forwards each action event it receives to onFilterToggle1 on the AdminSettingsDialog passed to
 * the constructor.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilterToggle1Listener implements ActionListener {

    final AdminSettingsDialog owner;

    FilterToggle1Listener(AdminSettingsDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        this.owner.onFilterToggle1(evt);
    }
}
