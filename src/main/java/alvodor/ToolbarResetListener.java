/*
 * Passes each action event to the macro dialog's onToolbarReset handler, through the dialog given
 * at construction.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarResetListener
        implements ActionListener
{

    final MacroDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onToolbarReset(actionevent);
    }

    ToolbarResetListener(MacroDialog macrodialog)
    {
        dialog = macrodialog;
    }
}
