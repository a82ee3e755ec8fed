/*
 * Forwards each action event unchanged to toggleSelf of the owning ControlPanel; it holds no state
 * of its own.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelToggleActionListener implements ActionListener
{
    final ControlPanel owner;

    PanelToggleActionListener(ControlPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.toggleSelf(e);
    }
}
