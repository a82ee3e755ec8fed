/*
 * Forwards the Down button's click to LoginPanel.moveDown, which swaps the selected row with the
 * next one.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DownButtonListener implements ActionListener {

    final LoginPanel dialog;

    DownButtonListener(LoginPanel d) {
        dialog = d;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.moveDown(e);
    }

}
