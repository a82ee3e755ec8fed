/*
 * Forwards key presses and releases to the macro dialog's handleKeyEvent only while its mode is 3;
 * typed keys are ignored.
 */
package alvodor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class TableKeyListener
        implements KeyListener
{

    final MacroDialog dialog;

    @Override
	public void keyPressed(KeyEvent keyevent)
    {
        if(keyevent.getSource() != this && dialog.mode == 3)
            dialog.handleKeyEvent(keyevent);
    }

    @Override
	public void keyReleased(KeyEvent keyevent)
    {
        if(keyevent.getSource() != this && dialog.mode == 3)
        {
            dialog.handleKeyEvent(keyevent);
            // After a release, the selected row is redrawn so the change shows at once; -1 means
            // no row is selected, and nothing is redrawn.
            int i = dialog.table.getSelectedRow();
            if(i >= 0)
                dialog.tableModel.fireTableRowsUpdated(i, i);
        }
    }

    @Override
	public void keyTyped(KeyEvent keyevent)
    {
    }

    TableKeyListener(MacroDialog macrodialog)
    {
        dialog = macrodialog;
    }
}
