package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Toggles scroll lock on the LED panel when it is clicked.
 */
class MouseClickAdapter2 extends MouseAdapter {
    LedPanel panel;

    MouseClickAdapter2(LedPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        this.panel.toggleScrollLock(event);
    }
}
