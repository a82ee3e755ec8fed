/*
 * Runs when the dispatcher's 1000 ms repeat timer fires. If neither the client frame nor the
 * on-screen keyboard reports being active, it clears the keyboard's highlights (only while the
 * keyboard is visible), releases its held keys and resets the session's input. In every case it
 * stops the timer, so it acts once per start.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimeoutActionListener implements ActionListener
{

    final KeyDispatcher host;

    TimeoutActionListener(KeyDispatcher host)
    {
        this.host = host;
    }

    public void actionPerformed(ActionEvent e)
    {
        boolean active = true;
        if (ClientFrame.getInstance().isActive())
        {
            active = false;
        }
        if (host.keyWindow != null && host.keyWindow.isActive())
        {
            active = false;
        }
        if (active)
        {
                    
            if( host.keyWindow != null && host.keyWindow.isVisible())
            {
                host.keyWindow.keyboardPanel.clearHighlights();
            }  
            if (host.keyWindow != null)
            {
                host.keyWindow.keyboardPanel.releaseKeys();
            }
            ClientFrame.session.resetInput();
        }
        host.repeatTimer.stop();
    }
}
