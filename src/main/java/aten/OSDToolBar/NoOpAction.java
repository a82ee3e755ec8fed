/*
 * A Swing action that does nothing when fired; it keeps the VirtualKeyboard it is given but never
 * reads it.
 */
package aten.OSDToolBar;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction extends AbstractAction {
    NoOpAction(VirtualKeyboard toolBar) {
        this.toolBar = toolBar;
    }

    final VirtualKeyboard toolBar;

    public void actionPerformed(ActionEvent ae) {
        return;
    }
}
