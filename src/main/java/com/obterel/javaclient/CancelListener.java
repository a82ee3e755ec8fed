package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the Cancel button action to the dialog's onCancel handler.
 */
class CancelListener implements ActionListener {
    final CancelCheck dialog;

    CancelListener(CancelCheck dialog) {
        this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent evt) {
        dialog.onCancel(evt);
    }
}
