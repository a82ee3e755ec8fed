/*
 * Forwards the Browse button's action events to the configuration dialog, which opens a directory
 * chooser for the snapshot path.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseActionListener implements ActionListener {
    final ConfigDialog dialog;
    
    BrowseActionListener(ConfigDialog configDialog) {
        dialog = configDialog;
    }
    
    public void actionPerformed(ActionEvent evt) {
        dialog.onBrowseClicked(evt);
    }
    
}
