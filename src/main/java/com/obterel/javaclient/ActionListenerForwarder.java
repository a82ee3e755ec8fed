/*
 * Passes each action event to the first listener in the array given at construction; with an empty
 * array it does nothing, and later listeners are never called.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

final class ActionListenerForwarder extends AbstractAction {

    final ActionListener[] listeners;

    ActionListenerForwarder(ActionListener[] al) {
        listeners = al;
    }

    public void actionPerformed(ActionEvent e) {
        if (listeners.length > 0) {
            listeners[0].actionPerformed(e);
        }
    }
}
