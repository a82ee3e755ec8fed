/*
 * Forwards each action event unchanged to onBackupClicked of the owning ControlPanel; it holds no
 * state of its own.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelResetActionListener implements ActionListener
{
    final ControlPanel owner;

    PanelResetActionListener(ControlPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onBackupClicked(e);
    }
}
