/*
 * When the dialog's window is closing, has LoginPanel unmark every extra device entry, as
 * LoginPanel.close does before disposing.
 */
package com.obterel.javaclient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {

    final LoginPanel dialog;

    DialogCloseListener(LoginPanel d) {
        dialog = d;
    }

    public void windowClosing(WindowEvent e) {
        dialog.releaseExtraDevices(e);
    }
}
