/*
 * Forwards each mouse click to the stored LedPanel's toggleScrollLock, passing the event along.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ScrollLockClickListener extends MouseAdapter {
    LedPanel panel;

    ScrollLockClickListener(LedPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        this.panel.toggleScrollLock(event);
    }
}
