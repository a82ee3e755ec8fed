/*
 * Forwards every action event to the macro dialog's onToolbarAction method, using the dialog fixed
 * at construction.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarActionListener
        implements ActionListener
{

    final MacroDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onToolbarAction(actionevent);
    }


    ToolbarActionListener(MacroDialog macrodialog)
    {
        dialog = macrodialog;
    }
}
