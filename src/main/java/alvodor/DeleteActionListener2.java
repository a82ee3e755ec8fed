/*
 * Routes each action event to the admin utility dialog's onUpdateSettingZ handler; the dialog is
 * set once at construction and never replaced.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteActionListener2
        implements ActionListener
{

    final AdminUtilityDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onUpdateSettingZ(actionevent);
    }

    DeleteActionListener2(AdminUtilityDialog adminutilitydialog)
    {
        dialog = adminutilitydialog;
    }
}
