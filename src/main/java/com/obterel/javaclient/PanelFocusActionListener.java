/*
 * Forwards each action event unchanged to onFocusAction of the owning ControlPanel; it holds no
 * state of its own.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelFocusActionListener implements ActionListener
{
    final ControlPanel owner;

    PanelFocusActionListener(ControlPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onFocusAction(e);
    }
}
