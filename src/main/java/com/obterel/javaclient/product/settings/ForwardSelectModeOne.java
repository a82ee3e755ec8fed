/*
 * Action listener that passes each action event to its owning settings dialog's onSelectModeOne
 * handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardSelectModeOne implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardSelectModeOne(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onSelectModeOne(ev); }
}
