/*
 * Forwards each action event unchanged to onHideOnAccessClicked of the owning ControlPanel; it
 * holds no state of its own.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelRefreshActionListener implements ActionListener
{
    final ControlPanel owner;

    PanelRefreshActionListener(ControlPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onHideOnAccessClicked(e);
    }
}
