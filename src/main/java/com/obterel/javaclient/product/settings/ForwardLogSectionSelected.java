/*
 * Action listener that passes each action event on to its owning settings dialog's
 * onLogSectionSelected handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardLogSectionSelected implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardLogSectionSelected(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onLogSectionSelected(ev); }
}
