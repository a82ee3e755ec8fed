/*
 * Forwards mouse-release events to onHide of the owning ControlPanel; other mouse events keep
 * MouseAdapter's empty defaults.
 */
package com.obterel.javaclient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanelReleaseMouseAdapter extends MouseAdapter
{
    final ControlPanel owner;

    PanelReleaseMouseAdapter(ControlPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        owner.onHide(e);
    }
}
