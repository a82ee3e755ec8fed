package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to LoginPanel.showAddMenu on the owning panel.
 */
class DockOwnerActionListener implements ActionListener
{
    final LoginPanel owner;

    DockOwnerActionListener(LoginPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.showAddMenu(e);
    }
}
