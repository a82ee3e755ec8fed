/*
 * Relays mouse drag and move events to ScreenPanel's static handlers, passing the panel given at
 * construction.
 */
package alvodor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class MouseMotionForwarder extends MouseMotionAdapter
{

    final ScreenPanel host;

    MouseMotionForwarder(ScreenPanel host)
    {
        this.host = host;
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        ScreenPanel.onMouseDragged(host, e);
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        ScreenPanel.onMouseMoved(host, e);
    }
}
