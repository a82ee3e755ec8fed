package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes every toolbar button's action, not only pause, to ScreenModeWindow.handleAction.
 */
class PauseListener implements ActionListener {

    final ScreenModeWindow toolbar;

    PauseListener(ScreenModeWindow w) {
        toolbar = w;
    }

    public void actionPerformed(ActionEvent e) {
        toolbar.handleAction(e);
    }
}
