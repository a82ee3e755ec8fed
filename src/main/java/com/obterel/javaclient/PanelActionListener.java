/*
 * Forwards each action event unchanged to onPanelAction of the owning ControlPanel; it holds no
 * state of its own.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener
{
    final ControlPanel owner;

    PanelActionListener(ControlPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onPanelAction(e);
    }
}
