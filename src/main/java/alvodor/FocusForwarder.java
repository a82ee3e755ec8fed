/*
 * Relays focus gained and lost events to static handlers on ScreenPanel, passing the panel given
 * at construction as the target.
 */
package alvodor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusForwarder extends FocusAdapter
{

    final ScreenPanel host;

    FocusForwarder(ScreenPanel e)
    {
        host = e;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        ScreenPanel.onFocusGained(host, e);
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        ScreenPanel.onFocusLost(host, e);
    }
}
