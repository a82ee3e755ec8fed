/*
 * Action listener that passes each action event to its owning settings dialog's onCommitExtra
 * handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardCommitExtra implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardCommitExtra(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onCommitExtra(ev); }
}
