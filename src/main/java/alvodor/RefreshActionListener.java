/*
 * Forwards each action event to the owning MainWindow's refresh method, passing the event through
 * unchanged.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener
{
    final MainWindow owner;

    
    RefreshActionListener(MainWindow _owner)
    {
        owner = _owner;
    }
    
    public void actionPerformed(ActionEvent evt)
    {
        owner.refresh(evt);
    }
}
