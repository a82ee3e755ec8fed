/*
 * Action listener that hands its owner dialog and each event to the static
 * AdminSettingsDialog.onIpFilterMoveDown method.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardIpFilterMoveDown implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardIpFilterMoveDown(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { AdminSettingsDialog.onIpFilterMoveDown(owner, ev); }
}
