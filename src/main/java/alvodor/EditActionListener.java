/*
 * Forwards each action event to the owning MainWindow's edit method, passing the event through
 * unchanged.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditActionListener implements ActionListener
{
    final MainWindow owner;

    
    EditActionListener(MainWindow _owner)
    {
        owner = _owner;
    }
    
    public void actionPerformed(ActionEvent evt)
    {
        owner.edit(evt);
    }
}
