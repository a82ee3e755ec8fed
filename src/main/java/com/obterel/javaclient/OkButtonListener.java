/*
 * Forwards the OK button's action event to the owning LoginDialog's onOk, which records and saves
 * the entered credentials.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {
    final LoginDialog dialog;

    OkButtonListener(LoginDialog dialog) {
        this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent evt) {
        dialog.onOk(evt);
    }
}
