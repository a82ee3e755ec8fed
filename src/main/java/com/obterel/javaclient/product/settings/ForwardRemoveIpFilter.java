/*
 * Action listener that passes each action event to its owning settings dialog's onRemoveIpFilter
 * handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardRemoveIpFilter implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardRemoveIpFilter(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onRemoveIpFilter(ev); }
}
