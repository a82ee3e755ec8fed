/*
 * Forwards the Cancel button's action event to the owning LoginDialog's onCancel, which hides the
 * dialog without accepting input.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
    final LoginDialog dialog;

    CancelButtonListener(LoginDialog pLoginDialog) {
        dialog = pLoginDialog;
    }
    public void actionPerformed(ActionEvent e) {
        dialog.onCancel(e);
    }
}
