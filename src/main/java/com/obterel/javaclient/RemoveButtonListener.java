/*
 * Forwards each action event unchanged to removeSelected of the owning LoginPanel; it holds no
 * state of its own.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveButtonListener implements ActionListener
{
    final LoginPanel owner;

    RemoveButtonListener(LoginPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.removeSelected(e);
    }
}
