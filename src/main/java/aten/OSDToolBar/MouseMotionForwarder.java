/*
 * Hands every mouse-moved event to the tool bar's handleMouseMoved; drag events fall to the
 * adapter's empty default.
 */
package aten.OSDToolBar;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class MouseMotionForwarder extends MouseMotionAdapter {
    MouseMotionForwarder(ToolBarWindow toolBar) {
        this.toolBar = toolBar;
    }

    final ToolBarWindow toolBar;

    public void mouseMoved(MouseEvent e) {
        toolBar.handleMouseMoved(e);
    }
}
