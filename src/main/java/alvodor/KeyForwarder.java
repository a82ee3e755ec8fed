/*
 * Relays key pressed, released and typed events to ScreenPanel's static handlers, passing the
 * panel given at construction, so one set of ScreenPanel handlers serves every forwarder instance.
 */
package alvodor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyForwarder extends KeyAdapter
{

    final ScreenPanel host;

    KeyForwarder(ScreenPanel host)
    {
        this.host = host;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        ScreenPanel.forwardKeyPressed(host, e);
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        ScreenPanel.forwardKeyReleased(host, e);
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
        ScreenPanel.forwardKeyTyped(host, e);
    }
}
