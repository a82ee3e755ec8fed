/*
 * Keyboard action that moves focus out of the source JTable to the next component, or to the
 * previous one when forward is false.
 */
package alvodor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

class FocusAction extends AbstractAction
{
    private boolean forward;
    final MainWindow owner;

    
    public FocusAction(MainWindow _owner, boolean _forward)
    {
        super();
        owner = _owner;
        forward = _forward;
    }
    
    public void actionPerformed(ActionEvent evt)
    {
        // The event source must be a JTable or this cast fails.
        JTable table = (JTable) evt.getSource();
        if (forward)
            table.transferFocus();
        else
            table.transferFocusBackward();
    }
}
