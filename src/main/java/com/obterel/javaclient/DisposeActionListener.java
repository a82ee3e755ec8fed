/*
 * Disposes the given WaitingDialog on any action event it is registered for, without looking at
 * the event.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisposeActionListener implements ActionListener
{
    final WaitingDialog dialog;
    
    DisposeActionListener(final WaitingDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        this.dialog.dispose();
    }
}
