/*
 * Action listener that passes each action event to its owning settings dialog's onDisplayChanged
 * handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardDisplayChanged implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardDisplayChanged(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onDisplayChanged(ev); }
}
