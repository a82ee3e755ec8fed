/*
 * Passes every action event unchecked to DispatchTask2.mount with its panel, unlike MountAction,
 * which checks fields first.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MountListener implements ActionListener {

    final DispatchTask2 panel;

    MountListener(DispatchTask2 t) {
        panel = t;
    }

    public void actionPerformed(ActionEvent e) {
        DispatchTask2.mount(panel, e);
    }
}
