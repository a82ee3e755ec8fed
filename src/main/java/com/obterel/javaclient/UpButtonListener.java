/*
 * Forwards the Up button's click to LoginPanel.moveUp, which swaps the selected row with the one
 * above.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpButtonListener implements ActionListener {

    final LoginPanel dialog;

    UpButtonListener(LoginPanel d) {
        dialog = d;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.moveUp(e);
    }

}
