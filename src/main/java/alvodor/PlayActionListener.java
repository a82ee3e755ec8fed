/*
 * Routes each action event to the admin utility dialog's onModeNoneSelected handler; the dialog is
 * set once in the constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlayActionListener
        implements ActionListener
{

    final AdminUtilityDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onModeNoneSelected(actionevent);
    }

    PlayActionListener(AdminUtilityDialog adminutilitydialog)
    {
        dialog = adminutilitydialog;
    }
}
