/*
 * Action listener that hands its owner dialog and each event to the static
 * AdminSettingsDialog.onAuxSectionRevert method.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardAuxSectionRevert implements ActionListener {
    final AdminSettingsDialog owner;
    ForwardAuxSectionRevert(AdminSettingsDialog d) { owner = d; }
    public void actionPerformed(ActionEvent ev) { AdminSettingsDialog.onAuxSectionRevert(owner, ev); }
}
