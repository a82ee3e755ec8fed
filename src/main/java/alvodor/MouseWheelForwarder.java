/*
 * Relays wheel events to ScreenPanel's static wheel handler for the panel given at construction.
 */
package alvodor;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class MouseWheelForwarder implements MouseWheelListener
{

    final ScreenPanel host;

    MouseWheelForwarder(ScreenPanel host)
    {
        this.host = host;
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
        ScreenPanel.onMouseWheel(host, e);
    }
}
