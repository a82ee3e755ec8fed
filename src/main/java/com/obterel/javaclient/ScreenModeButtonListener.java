/*
 * Created once per ScreenModeWindow and attached to all nine toolbar buttons during build; each
 * click's event passes through unchanged.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes every toolbar button's action to ScreenModeWindow.handleAction.
 */
class ScreenModeButtonListener implements ActionListener {

    final ScreenModeWindow toolbar;

    ScreenModeButtonListener(ScreenModeWindow w) {
        toolbar = w;
    }

    public void actionPerformed(ActionEvent e) {
        toolbar.handleAction(e);
    }
}
