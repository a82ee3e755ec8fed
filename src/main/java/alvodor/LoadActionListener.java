/*
 * Hands each action event to the admin utility dialog's onUpdateSettingW method, through a dialog
 * reference fixed at construction.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoadActionListener
        implements ActionListener
{

    final AdminUtilityDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onUpdateSettingW(actionevent);
    }

    LoadActionListener(AdminUtilityDialog adminutilitydialog)
    {
        dialog = adminutilitydialog;
    }
}
