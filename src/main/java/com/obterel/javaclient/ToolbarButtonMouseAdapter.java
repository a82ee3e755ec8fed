/*
 * Mouse listener shared by the toolbar buttons registered through addButtonSpec. Right clicks on a
 * button go to onButtonRightClicked. Enter and exit events are relayed to the toolbar's own
 * handlers, so hovering over a button stops the auto-hide timer just as hovering over the toolbar
 * does.
 */
package com.obterel.javaclient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

class ToolbarButtonMouseAdapter extends MouseAdapter
{
    final ToolbarBase owner;

    ToolbarButtonMouseAdapter(ToolbarBase owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        int modifiers = e.getModifiers();
        if ((e.getSource() instanceof JButton) && (modifiers & MouseEvent.BUTTON3_MASK) > 0) {
            owner.onButtonRightClicked((JButton) e.getSource());
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        owner.self.mouseEntered(e);
        super.mouseEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        owner.self.mouseExited(e);
        super.mouseExited(e);
    }
}
