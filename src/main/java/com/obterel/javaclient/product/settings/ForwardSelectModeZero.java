/*
 * Action listener that passes each action event to its owning settings dialog's onSelectModeZero
 * handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardSelectModeZero implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardSelectModeZero(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onSelectModeZero(ev); }
}
