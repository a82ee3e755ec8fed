/*
 * Forwards each action event to the owning MainWindow's close method, passing the event through
 * unchanged.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseActionListener implements ActionListener
{
    final MainWindow owner;

    
    CloseActionListener(MainWindow _owner)
    {
        owner = _owner;
    }
    
    public void actionPerformed(ActionEvent evt)
    {
        owner.close(evt);
    }
}
