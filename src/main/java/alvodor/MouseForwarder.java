/*
 * Relays mouse entered, pressed and released events to the ScreenPanel given at construction.
 * Entered and pressed call instance methods, released goes through a static handler, and the
 * adapter ignores other mouse events.
 */
package alvodor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseForwarder extends MouseAdapter
{

    final ScreenPanel host;

    MouseForwarder(ScreenPanel host)
    {
        this.host = host;
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
        host.onMouseEntered(e);
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        host.onMousePressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        ScreenPanel.onMouseReleased(host, e);
    }
}
