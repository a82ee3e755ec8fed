/*
 * Action listener that passes each action event on to its owning settings dialog's
 * onRemoveMacFilter handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardRemoveMacFilter implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardRemoveMacFilter(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onRemoveMacFilter(ev); }
}
