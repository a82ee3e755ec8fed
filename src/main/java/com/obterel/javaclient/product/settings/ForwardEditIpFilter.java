/*
 * Action listener that passes each action event to its owning settings dialog's onEditIpFilter
 * handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardEditIpFilter implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardEditIpFilter(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onEditIpFilter(ev); }
}
