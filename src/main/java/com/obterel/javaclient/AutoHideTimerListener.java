/*
 * Timer listener created in ToolbarBase.attachTo; each tick of the auto-hide timer calls autoHide
 * on the owning toolbar.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoHideTimerListener implements ActionListener
{
    final ToolbarBase owner;

    AutoHideTimerListener(ToolbarBase owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        owner.autoHide();
    }
}
