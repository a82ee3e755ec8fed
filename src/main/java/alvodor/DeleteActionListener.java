/*
 * Forwards each action event to the owning MainWindow's delete method, passing the event through
 * unchanged.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteActionListener implements ActionListener
{
    final MainWindow owner;

    
    DeleteActionListener(MainWindow _owner)
    {
        owner = _owner;
    }
    
    public void actionPerformed(ActionEvent evt)
    {
        owner.delete(evt);
    }
}
