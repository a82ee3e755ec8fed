/*
 * Action listener that passes each action event to its owning settings dialog's onDisplayRefresh
 * handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardDisplayRefresh implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardDisplayRefresh(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onDisplayRefresh(ev); }
}
