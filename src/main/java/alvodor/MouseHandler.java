/*
 * Routes mouse presses and releases to SoftKeyboard.handleMouse with a pressed flag and clears
 * hover labels on exit. After an entry, a press or a release it hands focus back through
 * ClientFrame.restoreActiveFocus, and entry events are consumed first.
 */
package alvodor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseHandler extends MouseAdapter {
    final SoftKeyboard owner;

    MouseHandler(SoftKeyboard keyboard) {
        this.owner = keyboard;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        e.consume();
        ClientFrame.getInstance().restoreActiveFocus();
    }

    @Override
    public void mousePressed(MouseEvent event) {
        this.owner.handleMouse(event, true);
        ClientFrame.getInstance().restoreActiveFocus();
    }

    @Override
    public void mouseExited(MouseEvent event) {
        this.owner.hideHoverLabels(event);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        this.owner.handleMouse(event, false);
        ClientFrame.getInstance().restoreActiveFocus();
    }
}
