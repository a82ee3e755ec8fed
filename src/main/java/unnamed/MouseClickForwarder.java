package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Hands clicks on a toolbar button to the toolbar's handleMouse.
 */
class MouseClickForwarder extends MouseAdapter {
    final ToolbarPanel owner;
    MouseClickForwarder(ToolbarPanel owner) {
        this.owner = owner;
    }
    @Override
    public void mouseClicked(MouseEvent e) {
        owner.handleMouse(e);
    }
}
