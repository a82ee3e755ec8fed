/*
 * Passes each key-release event, together with the dialog it was built for, to the static
 * AdminSettingsDialog.onKeyReleased; key presses and typed keys are ignored.
 */
package com.obterel.javaclient.product.settings;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseListener extends KeyAdapter {
    final AdminSettingsDialog dialog;

    KeyReleaseListener(AdminSettingsDialog admindialog) {
        this.dialog = admindialog;
    }

    @Override // java.awt.event.KeyAdapter, java.awt.event.KeyListener
    public void keyReleased(KeyEvent keyevent) {
        AdminSettingsDialog.onKeyReleased(this.dialog, keyevent);
    }
}
