/*
 * Forwards each change event unchanged to onTabPanelStateChanged of the owning ControlPanel; it
 * holds no state of its own.
 */
package com.obterel.javaclient;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PanelStateChangeListener implements ChangeListener
{
    final ControlPanel owner;

    PanelStateChangeListener(ControlPanel owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent e) {
        owner.onTabPanelStateChanged(e);
    }
}
