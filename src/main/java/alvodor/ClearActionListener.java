/*
 * Forwards each action event to the owning MainWindow's clear method, passing the event through
 * unchanged.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearActionListener implements ActionListener
{
    final MainWindow owner;

    
    ClearActionListener(MainWindow _owner)
    {
        owner = _owner;
    }
    
    public void actionPerformed(ActionEvent evt)
    {
        owner.clear(evt);
    }
}
