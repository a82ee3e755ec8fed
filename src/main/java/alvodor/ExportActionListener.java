/*
 * Sends each action event to the admin utility dialog's onSetPort389 handler through a dialog
 * reference fixed at construction.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportActionListener
        implements ActionListener
{

    final AdminUtilityDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onSetPort389(actionevent);
    }

    ExportActionListener(AdminUtilityDialog adminutilitydialog)
    {
        dialog = adminutilitydialog;
    }
}
