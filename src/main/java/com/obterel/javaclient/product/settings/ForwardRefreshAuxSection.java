/*
 * Action listener that passes each action event on to its owning settings dialog's
 * onRefreshAuxSection handler.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardRefreshAuxSection implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardRefreshAuxSection(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { owner.onRefreshAuxSection(ev); }
}
