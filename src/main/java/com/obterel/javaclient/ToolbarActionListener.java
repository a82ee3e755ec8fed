/*
 * Forwards each action event unchanged to handleAction of the owning ViewerToolbar; it holds no
 * state of its own.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarActionListener implements ActionListener
{
    final ViewerToolbar owner;

    ToolbarActionListener(ViewerToolbar owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.handleAction(e);
    }
}
