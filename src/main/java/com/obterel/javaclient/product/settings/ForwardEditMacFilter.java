/*
 * Action listener that passes each action event to its owning settings dialog's onEditMacFilter
 * handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardEditMacFilter implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardEditMacFilter(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onEditMacFilter(ev); }
}
