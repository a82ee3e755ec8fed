/*
 * Action listener that passes each action event to its owning settings dialog's onAddMacFilter
 * handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardAddMacFilter implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardAddMacFilter(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onAddMacFilter(ev); }
}
