package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to LoginPanel.removeSelected on the owning panel.
 */
class ToolbarActionListener2 implements ActionListener
{
    final LoginPanel owner;

    ToolbarActionListener2(LoginPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.removeSelected(e);
    }
}
