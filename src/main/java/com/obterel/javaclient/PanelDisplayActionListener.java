/*
 * Forwards each action event unchanged to onDisplayAction of the owning ControlPanel; it holds no
 * state of its own.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelDisplayActionListener implements ActionListener
{
    final ControlPanel owner;

    PanelDisplayActionListener(ControlPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onDisplayAction(e);
    }
}
