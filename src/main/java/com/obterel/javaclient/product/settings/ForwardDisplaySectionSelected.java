/*
 * Action listener that passes each action event on to its owning settings dialog's
 * onDisplaySectionSelected handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardDisplaySectionSelected implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardDisplaySectionSelected(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onDisplaySectionSelected(ev); }
}
