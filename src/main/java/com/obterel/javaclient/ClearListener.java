/*
 * Listener that hands each action event, with its DispatchTask2 panel, to the static
 * DispatchTask2.clear.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearListener implements ActionListener {

    final DispatchTask2 panel;

    ClearListener(DispatchTask2 t) {
        panel = t;
    }

    public void actionPerformed(ActionEvent e) {
        DispatchTask2.clear(panel, e);
    }
}
