/*
 * Action listener that passes each action event to its owning settings dialog's onAddIpFilter
 * handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardAddIpFilter implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardAddIpFilter(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onAddIpFilter(ev); }
}
