/*
 * Forwards each action event to the admin utility dialog's onAddIpFilter method, using the dialog
 * fixed at construction.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextActionListener
        implements ActionListener
{

    final AdminUtilityDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onAddIpFilter(actionevent);
    }

    NextActionListener(AdminUtilityDialog adminutilitydialog)
    {
        dialog = adminutilitydialog;
    }
}
