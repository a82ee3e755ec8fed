/*
 * Action listener that hands its owner dialog and each event to the static onAuxSectionApply
 * method.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardAuxSectionApply implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardAuxSectionApply(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { AdminSettingsDialog.onAuxSectionApply(owner, ev); }
}
