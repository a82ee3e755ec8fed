/*
 * Action listener that hands its owner dialog and each event to the static onIpFilterMoveUp
 * method.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardIpFilterMoveUp implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardIpFilterMoveUp(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { AdminSettingsDialog.onIpFilterMoveUp(owner, ev); }
}
