package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to LoginPanel.showAddMenu on the owning panel.
 */
class AddButtonListener implements ActionListener
{
    final LoginPanel owner;

    AddButtonListener(LoginPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.showAddMenu(e);
    }
}
