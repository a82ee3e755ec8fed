/*
 * Forwards each action event unchanged to onEditAction of the owning ControlPanel; it holds no
 * state of its own.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelEditActionListener implements ActionListener
{
    final ControlPanel owner;

    PanelEditActionListener(ControlPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onEditAction(e);
    }
}
