/*
 * Updates the SoftKeyboard's hover labels on every mouse move by passing the event to
 * showHoverLabels.
 */
package alvodor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class MouseMotionHandler extends MouseMotionAdapter {
    final SoftKeyboard owner;

    MouseMotionHandler(SoftKeyboard keyboard) {
        this.owner = keyboard;
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        this.owner.showHoverLabels(event);
    }
}
